/*
 * Keeps passwords in one shared HashMap, where the null key holds the password given to
 * remember(). Every change and lookup is synchronized on the single instance. getPassword first
 * sweeps out expired entries, zeroing their arrays, then looks up the name and falls back to the
 * null key. Callers keep ownership of the arrays they pass in and get back.
 */
package com.ralnevex.rar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Remembered passwords, keyed by archive or file name. A password stored by remember() has no name
 * and applies to any archive until it expires. Copies are stored, and dropped entries are zeroed.
 */
public class PasswordCache
{
  private static final PasswordCache instance=new PasswordCache();
  private final HashMap<String,Entry> map=new HashMap<>();

  private static class Entry
  {
    char[] psw;
    long expires;
  }

  public static PasswordCache getInstance()
  {
    return instance;
  }

  public synchronized void addPassword(String name,char[] psw,long lifetimeMs)
  {
    Entry e=new Entry();
    e.psw=Arrays.copyOf(psw,psw.length);
    // A lifetime so large that the sum overflows turns negative, and the entry then counts as
    // expired at once.
    e.expires=System.currentTimeMillis()+lifetimeMs;
    // Replacing an entry under the same name zeroes the old copy.
    Entry old=map.put(name,e);
    if (old!=null)
      Arrays.fill(old.psw,'\0');
  }

  public void remember(char[] psw,int minutes)
  {
    // Only the last factor is long, so minutes*60 is still an int; for example, 5 minutes gives
    // 300000 ms.
    addPassword(null,psw,minutes*60*1000L);
  }

  // The password for name, else the remembered one, or null. The result is a copy.
  public synchronized char[] getPassword(String name)
  {
    long now=System.currentTimeMillis();
    for (Iterator<Entry> it=map.values().iterator();it.hasNext();)
    {
      Entry e=it.next();
      // An entry whose expiry equals now is kept until a later call.
      if (e.expires<now)
      {
        Arrays.fill(e.psw,'\0');
        // Removing through the iterator is what allows deleting while walking the map.
        it.remove();
      }
    }
    Entry e=map.get(name);
    if (e==null)
      e=map.get(null);
    return e==null ? null:Arrays.copyOf(e.psw,e.psw.length);
  }

  public synchronized void reset()
  {
    for (Entry e:map.values())
      Arrays.fill(e.psw,'\0');
    map.clear();
  }
}
