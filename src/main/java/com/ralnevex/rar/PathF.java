/*
 * Splits and rebuilds '/'-separated path strings: the name, the parent folder, the extension and
 * the end slash. getNamePos is the shared anchor: a dot counts as the extension dot only at or
 * after it, so dots in folder names are ignored. isArcName compares the lower-cased extension with
 * a set that is built once, on first use, from the native library's list.
 */
package com.ralnevex.rar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

// Path string functions. The separator is '/'. All are pure and may run on any thread.
public class PathF
{
  public static String pointToName(String path)
  {
    // With no slash, lastIndexOf gives -1 and the whole string is returned as the name.
    return path==null ? null:path.substring(path.lastIndexOf('/')+1);
  }

  // "" stays "", so archive root relative names get no leading slash.
  public static String addEndSlash(String path)
  {
    if (path==null || path.isEmpty())
      return "";
    return path.endsWith("/") ? path:path+"/";
  }

  public static String removeEndSlash(String path)
  {
    // A lone "/" keeps its slash, so the root never becomes "".
    return path.length()>1 && path.endsWith("/") ? path.substring(0,path.length()-1):path;
  }

  // "/a/b.txt" gives "/a", "/b.txt" and "b.txt" give "".
  public static String removeNameFromPath(String path)
  {
    int p=path.lastIndexOf('/');
    return p<=0 ? "":path.substring(0,p);
  }

  public static int getNamePos(String path)
  {
    return path.lastIndexOf('/')+1;
  }

  // Position of the extension dot in the name part, or -1.
  private static int getExtPos(String path)
  {
    int p=path.lastIndexOf('.');
    // For "/a.b/c" the dot is at 2 and the name starts at 5, so the result is -1.
    return p<getNamePos(path) ? -1:p;
  }

  // Extension without the dot, "" if there is none.
  public static String getExt(String path)
  {
    int p=getExtPos(path);
    return p==-1 ? "":path.substring(p+1);
  }

  // Replaces or appends the extension. A null ext removes the extension with its dot.
  public static String setExt(String path,String ext)
  {
    int p=getExtPos(path);
    if (p!=-1)
      path=path.substring(0,p);
    // An empty ext leaves a trailing dot: "a.txt" with "" gives "a.".
    return ext==null ? path:path+"."+ext;
  }

  public static boolean isFullPath(String path)
  {
    return path.startsWith("/");
  }

  // True if name lies inside the folder parent. An empty parent is the archive root.
  public static boolean isParent(String parent,String name)
  {
    // The slash is appended so that "/a" is not taken as the parent of "/ab".
    return name.startsWith(addEndSlash(parent));
  }

  public static boolean isWildcard(String name)
  {
    return name.indexOf('*')!=-1 || name.indexOf('?')!=-1;
  }

  public static boolean isArcName(String name)
  {
    return ArcExt.LIST.contains(getExt(name).toLowerCase(Locale.US));
  }

  // Loaded once, on first use, from the extensions the native library opens.
  private static class ArcExt
  {
    static final Set<String> LIST=new HashSet<>();
    static
    {
      try
      {
        // Splitting on any run of characters other than a-z and 0-9 accepts any separator style; a
        // leading separator yields an empty string, which is removed next.
        LIST.addAll(Arrays.asList(RarJni.libGetAllArcExt().toLowerCase(Locale.US).split("[^a-z0-9]+")));
        LIST.remove("");
      }
      catch (Throwable e)
      {
        // On failure the set stays empty, and isArcName is then false for every name.
        e.printStackTrace();
      }
    }
  }
}
