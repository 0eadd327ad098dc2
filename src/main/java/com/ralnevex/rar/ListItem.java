/*
 * Holds a file list row as plain public fields, with a copy constructor and a sort order for
 * lists.
 */
package com.ralnevex.rar;

import java.util.Comparator;

/**
 * One row of a file list: a disk file, an archive entry or the ".." row. The native library fills
 * the fields by name, so their names and types must stay as they are.
 */
public class ListItem
{
  public String name;
  public boolean dir;
  public long size;
  public long packedSize;
  public long mtime;        // Milliseconds since the epoch, <=0 if unknown.
  public boolean selected;
  public int flags;
  public boolean encrypted;
  public int dictSize;      // In KB.

  public ListItem()
  {
  }

  public ListItem(ListItem src)
  {
    name=src.name;
    dir=src.dir;
    size=src.size;
    packedSize=src.packedSize;
    mtime=src.mtime;
    selected=src.selected;
    flags=src.flags;
    encrypted=src.encrypted;
    dictSize=src.dictSize;
  }

  public boolean isDummy()
  {
    return dir && "..".equals(name);
  }

  /**
   * ".." first, then folders, then files, each group by name ignoring case.
   */
  public static class SortFiles implements Comparator<ListItem>
  {
    @Override
    public int compare(ListItem a,ListItem b)
    {
      if (a.isDummy()!=b.isDummy())
        return a.isDummy() ? -1:1;
      if (a.dir!=b.dir)
        return a.dir ? -1:1;
      int c=a.name.compareToIgnoreCase(b.name);
      // Names equal apart from case fall back to a case-sensitive order, so "A" sorts before "a"
      // and only identical names compare as equal.
      return c!=0 ? c:a.name.compareTo(b.name);
    }
  }
}
