/*
 * Presents the main file list, browsing either a folder on storage or, in archive mode, a folder
 * inside an archive. openArchive starts BackgroundCommand for a result, and the list enters
 * archive mode only when openArchiveComplete receives success code 0 together with a non-null
 * app.arcListResult. displayArcFiles then builds each inner folder's entries from the flat
 * arcList. Selection helpers ignore dummy items. A history of locations (a folder, or an archive
 * plus inner folder) is guarded by historyLock so that replaying or refreshing does not add new
 * entries.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.util.ArrayList;

public class FileListViewer extends FileListBase
{
  public App app;
  public OpenExternalFile openExternal;
  public String lastArcName;
  /**
   * When non-null, getSelected returns this array as it is, without looking at the list's
   * checkmarks.
   */
  public String[] fixedSelection;
  /**
   * Set when the code, not the user, made the current selection, so that autoUnselectAll clears
   * only such selections.
   */
  public boolean autoSelected;
  /**
   * Cleared by readFiles; when true, a code 6 result from openArchiveComplete also shows an error
   * box naming the file.
   */
  public boolean processingExternalOpen;
  /**
   * Every entry of the open archive with its full inner path; displayArcFiles copies from it and
   * never changes it.
   */
  public ArrayList<ListItem> arcList;

  public FileListViewer(MainActivity parent, OpenExternalFile oe)
  {
    super(parent, R.id.mainlist_list, true);
    app=App.ctx();
    String ds = null;
    // Under scoped storage the scoped start folder is tried first, and the external storage root
    // is used only if that yields null.
    if (ExFile.isScoped()) ds = ExFile.getScopedStartDir();
    if (ds == null) ds = Environment.getExternalStorageDirectory().getAbsolutePath();

    // A saved start folder preference overrides the computed default.
    curDir=SystemF.getSharedPref().getString("prefs_start_folder",ds);
    arcMode=false;
    hostActivity =parent;
    openExternal=oe;
    status=new Status(this);
  }

  @Override
  public void readFiles() 
  {
    // Reading a real folder always leaves archive mode.
    processingExternalOpen=false;
    arcMode=false;
    status.setDir(null,curDir);
    super.readFiles(null,false);
  }

  public void setStatus()
  {
    String an = null;
    String dn = arcMode ? "/"+arcDir:curDir;
    if (arcMode) an = lastArcName;
    status.setDir(an,dn);
  }

  @Override
  public String getArcName()
  {
    return arcMode ? lastArcName:"";
  }

  @Override
  public String getArcDir()
  {
    return arcMode ? arcDir:"";
  }

  public String getDir()
  {
    return curDir;
  }

  @Override
  public void processClick(ListItem li)
  {
    // Folders in both modes go through changeDir. Files inside an archive are opened by their
    // inner path, which is arcDir plus the name.
    if (li.dir)
      changeDir(li.name,false);
    else
    {
      if (arcMode)
      {
        String fileName=PathF.addEndSlash(arcDir)+li.name;
        openExternal.openArchived(lastArcName,fileName);
      }
      else
      {
        // A .rev file becomes the only selection and is flagged as auto-selected, so the repair
        // command works on just that file.
        if (li.name.endsWith(".rev"))
        {
          selectAll(false);
          li.selected=true;
          autoSelected=true;
          CmdRepair.askRepair(hostActivity,this);
          return;
        }
        else
        if (!openExternal.openAsFile(PathF.addEndSlash(curDir)+li.name))
        {
          String startArcDir="";
          openArchive(li.name,startArcDir);
        }
      }
    }
  }

  /**
   * Counts checked non-dummy items in one pass and fills the result in a second pass, so the array
   * size matches exactly.
   */
  public String[] getSelected(boolean limit)
  {
    if (fixedSelection!=null)
      return fixedSelection;
    boolean all=true;
    int count=0;
    for (ListItem li:fileList)
    {
      if (!li.isDummy())
      {
        if (li.selected)
          count++;
        if (!li.selected)
          all=false;
      }
    }

    if (all && limit && count>1)
      return new String[] { PathF.addEndSlash(arcMode ? arcDir:curDir)+"*" };

    String[] result=new String[count];
    count=0;
    for (ListItem li:fileList)
      if (li.selected && !li.isDummy())
        result[count++]=PathF.addEndSlash(arcMode ? arcDir:curDir)+li.name;

    return result;
  }

  public String[] getFocusSelected()
  {
    // No focused row yields an empty array. A focused row at position 0 yields every non-dummy
    // item, and any other row yields only itself.
    int pos=listView.getSelectedItemPosition();
    if (pos==AdapterView.INVALID_POSITION)
      return new String[0];
    ArrayList<String> list=new ArrayList<>();
    if (pos==0)
    {
      for (ListItem li:fileList)
        if (!li.isDummy()) list.add(PathF.addEndSlash(arcMode ? arcDir:curDir)+li.name);
    }
    else
    {
      ListItem li=fileList.get(pos);
      if (!li.isDummy()) list.add(PathF.addEndSlash(arcMode ? arcDir:curDir)+li.name);
    }
    return list.toArray(new String[0]);
  }

  public void autoSelectAll(boolean archivesOnly)
  {
    // Does nothing if the user already selected something. Outside archives, archivesOnly checks
    // only files whose names PathF.isArcName accepts.
    if (!isAnythingSelected())
    {
      if (archivesOnly && !arcMode)
        selectArchives();
      else
        selectAll(true);
      autoSelected=true;
      status.setSelected();
    }
  }

  public void selectArchives()
  {
    for (ListItem li:fileList)
      if (!li.isDummy() && !li.dir && PathF.isArcName(li.name))
        li.selected=true;
    ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
  }

  public void autoUnselectAll()
  {
    // Only clears a selection made by autoSelectAll or the .rev click, then restores the folder
    // status text.
    if (autoSelected)
    {
      selectAll(false);
      autoSelected=false;
      setStatus();
    }
  }

  public int getSelectedCount()
  {
    int count=0;
    for (ListItem li:fileList)
      if (li.selected && !li.isDummy()) count++;
    return count;
  }

  public boolean isAllSelected()
  {
    // Returns true for a list with no real items.
    for (ListItem li:fileList)
      if (!li.isDummy() && !li.selected) return false;
    return true;
  }

  @Override
  public boolean isAnythingSelected()
  {
    if (fileList!=null)
      for (ListItem li:fileList)
        if (li.selected && !li.isDummy())
          return true;
    return false;
  }

  public ListItem getSingleSelected()
  {
    int count=0;
    ListItem result=null;
    for (ListItem li:fileList)
      if (li.selected && !li.isDummy())
      {
        count++;
        result=li;
      }
    // Returns null both when nothing is selected and when two or more items are.
    if (count==1)
      return result;
    return null;
  }

  public void selectAll(boolean select)
  {
    for (ListItem li:fileList)
      if (!li.isDummy())
        li.selected=select;
    ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
  }

  public boolean selectSingle(int pos)
  {
    // A pos of -1 means use the focused row.
    if (pos==-1)
      pos=listView.getSelectedItemPosition();
    if (pos==AdapterView.INVALID_POSITION)
      return false;
    // Selects only if nothing is checked yet and pos is inside the list. A dummy row at pos checks
    // everything. The return value tells whether anything was selected.
    boolean select=!isAnythingSelected() && pos<fileList.size();
    if (select)
    {
      ListItem li=fileList.get(pos);
      if (li.isDummy())
        selectAll(true);
      else
      {
        li.selected=true;
        ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
      }
    }
    return select;
  }

  public void focusSelect(boolean toggle,boolean forward)
  {
    int i=listView.getSelectedItemPosition();
    if (i==AdapterView.INVALID_POSITION)
      return;
    ListItem li=fileList.get(i);
    // With toggle the focused item flips; without it, the item is always set to checked.
    li.selected=!toggle || !li.selected;
    ((FileListAdapter)listView.getAdapter()).notifyDataSetChanged();
    // A synthetic key down/up pair moves the focus. forward sends DPAD_UP and otherwise DPAD_DOWN.
    int kc=forward ? KeyEvent.KEYCODE_DPAD_UP:KeyEvent.KEYCODE_DPAD_DOWN;
    listView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,kc));
    listView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,kc));
  }

  public void setFixedSelection(String[] sel)
  {
    fixedSelection=sel;
    // The array is kept even when it is too long to mark, or while the list is not read yet (no
    // folder access). Only up to 30 paths are also checked in the list, matched by name, and the
    // list moves to the first.
    if (fixedSelection==null || sel.length>30 || fileList==null || listView.getAdapter()==null)
      return;
    String names[]=new String[sel.length];
    for (int i=0;i<sel.length;i++)
      names[i]=PathF.pointToName(sel[i]);
    for (ListItem li:fileList)
      if (!li.isDummy())
        for (String name:names)
          if (li.name.equals(name))
            li.selected=true;
    ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
    if (names.length>0)
      goTo(names[0]);
  }

  @Override
  public void openArchive(String name, String insideArcDir)
  {
    // The location being left is recorded only after at least one folder read.
    if (lastFileReadTime!=0)
      historyAdd();

    // A full path moves curDir to the archive's folder; a bare name is resolved against curDir.
    if (PathF.isFullPath(name))
      curDir=PathF.removeNameFromPath(name);
    else
      name=PathF.addEndSlash(curDir)+name;

    RarJni.LibCmdData ld=new RarJni.LibCmdData();
    ld.arcName=name;

    Intent intent=new Intent(hostActivity,BackgroundCommand.class);
    intent.putExtra("cmdoptype",5); // Get archive files.
    intent.putExtra("cmddata",ld);
    // Request code 8. arcMode is not set here; the result reaches openArchiveComplete, which
    // switches modes only on success.
    hostActivity.startActivityForResult(intent,8);

    // These are stored before the result arrives so that openArchiveComplete and displayArcFiles
    // know which archive and inner folder to show.
    lastArcName=name;
    arcDir=insideArcDir;
  }

  public final void displayArcFiles()
  {
    status.setDir(lastArcName,"/"+arcDir);

    try
    {
      if (fileList==null) fileList=new ArrayList<>();
      fileList.clear();

      int arcDirLength=arcDir.length();
      for (ListItem li : arcList)
      {
        // Works on a copy so that renaming and size changes never alter arcList.
        li=new ListItem(li);
        int fnl=li.name.length();

        String arcDirSlash=PathF.addEndSlash(arcDir);
        // Entries outside arcDir are skipped. The folder's own entry such as "docs/" is skipped
        // too, because start equals its length.
        if (!arcDir.isEmpty() && !li.name.startsWith(arcDirSlash))
          continue;
        int start=arcDir.isEmpty() ? 0:arcDirSlash.length();
        int namePos=start;
        // Skip leading slashes and dots, remembering the position after the last slash.
        for (int pos=start;pos<fnl;pos++)
        {
          char ch=li.name.charAt(pos);
          if (ch!='/' && ch!='\\' && ch!='.')
            break;
          if (ch=='/' || ch=='\\')
            namePos=pos+1;
        }
        // Example with arcDir "docs": "docs/sub/a.txt" has a slash at 8, beyond start 5, so it
        // becomes folder "sub" with zero sizes. "docs/b.txt" has no further slash and stays the
        // file "b.txt".
        if (namePos<fnl && start<fnl)
        {
          int slashPos=li.name.indexOf('/',namePos);
          if (slashPos!=-1 && slashPos>start)
          {
            li.name=li.name.substring(start,slashPos);
            li.dir=true;
            li.size=li.packedSize=0;
          }
          else
            li.name=li.name.substring(start,fnl);
          boolean duplicate=false;
          // Each deeper file yields the same folder name, so a folder is added once; "docs/sub/c"
          // after "docs/sub/a.txt" is dropped.
          if (li.dir)
            for (int j=0;j<fileList.size();j++)
            {
              ListItem item=fileList.get(j);
              if (item.dir && item.name.equals(li.name))
              {
                duplicate=true;
                break;
              }
            }
          if (!duplicate)
            fileList.add(li);
        }
      }
      addUpDir();
    }
    catch (OutOfMemoryError e)
    {
      // On memory exhaustion both lists are emptied and the view falls back to the plain folder.
      // displaySorted below still runs on the refilled list.
      arcList.clear();
      fileList.clear();
      System.gc();
      Toast.makeText(hostActivity,R.string.error_out_of_memory,Toast.LENGTH_SHORT).show();
      arcMode=false;
      readFiles();
    }

    displaySorted();
 }

  @Override
  public void update(boolean arcOnly,boolean preservePos)
  {
    // Archive contents do not change on disk events, so archive-only refreshes are ignored in
    // archive mode.
    if (arcMode && arcOnly)
      return;
    preservePosition=preservePos;
    // Locks history so that reopening or rereading the same place is not recorded as a move.
    historyLock=true;
    // Reopens the archive at the same inner folder if it still exists; otherwise returns to the
    // folder.
    if (arcMode && new ExFile(lastArcName).exists())
      openArchive(lastArcName, arcDir);
    else
      readFiles();
    historyLock=false;
  }

  @Override
  public void dirContentsChanged()
  {
    update(true,true);
  }

  public void openArchiveComplete(Intent intent)
  {
    // A missing extra reads as 7, which matches none of the handled codes and only leads to the
    // fallback read below.
    int code=intent.getIntExtra("rarx",7);
    if (code==1)
    {
      Toast.makeText(hostActivity,R.string.error_out_of_memory,Toast.LENGTH_SHORT).show();
      return;
    }
    if (code==0 && app.arcListResult!=null)
    {
      stopFileWatching();

      arcMode=true;

      arcInfo=(InfoArchive.ArcInfo)intent.getSerializableExtra("arcinfo");
      // The list is taken over from app and its slot is cleared, so it is not picked up twice.
      arcList=app.arcListResult;
      app.arcListResult=null;

      displayArcFiles();
    }
    else
    {
      if (code==0 && app.arcListResult==null)
        MessageBox.show(hostActivity,0,StrF.st(R.string.error_title),StrF.st(R.string.error_system_interrupt),44);
      // Code 6 hands the file to openUnarchived. The message box appears only during an external
      // open.
      if (code==6)
      {
        if (processingExternalOpen)
          MessageBox.show(hostActivity,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_not_archive),lastArcName),44);
        openExternal.openUnarchived(lastArcName);
      }

      // Ensures something is listed when no folder was read before or app.fileList is null.
      if (lastFileReadTime==0 || app.fileList==null)
        readFiles();
    }
  }

  @Override
  public void saveState(Bundle b)
  {
    super.saveState(b);

    b.putString("arcDir", arcDir);
    b.putString("lastArcName",lastArcName);
    b.putBoolean("autoSelected",autoSelected);
    b.putSerializable("arcinfo", arcInfo);
    b.putStringArray("fixedSelection", fixedSelection);
    // The archive listing is passed through app rather than the Bundle; setState takes it back and
    // clears the slot.
    app.arcList=arcList;
  }

  @Override
  public void setState(Bundle b)
  {
    super.setState(b);

    arcDir=b.getString("arcDir");
    lastArcName=b.getString("lastArcName");
    autoSelected=b.getBoolean("autoSelected");
    arcInfo=(InfoArchive.ArcInfo)b.getSerializable("arcinfo");
    fixedSelection=b.getStringArray("fixedSelection");
    arcList=app.arcList;
    app.arcList=null;

    // If archive mode was restored but the listing is gone, for example after the process
    // restarted, the archive is read again. arcMode is reset until the new result arrives.
    if (arcMode && (arcList==null || fileList==null))
    {
      arcMode=false;
      openArchive(lastArcName,arcDir);
    }
    else
    {
      setStatus();
      displayFiles();
    }
  }

  @Override
  public void processLongClick(View v, int pos)
  {
    new ContextMenu(hostActivity,this).processLongClick(v,pos);
  }

  @Override
  public void changeDir(String relativeNewDir,boolean fromHistory)
  {
    // Records the current location before moving, unless historyLock is set.
    historyAdd();
    String oldcurdir=null;
    if (arcMode) // Browsing archived files.
    {
      if (fromHistory && PathF.isFullPath(relativeNewDir))
      { // Called from history and absolute path, so it is path to a folder.
        curDir=super.changeDir(curDir,relativeNewDir);
        oldcurdir=lastArcName;
        arcMode=false;
      }
      else
        if (!arcDir.isEmpty() || !relativeNewDir.equals(".."))
        {
          oldcurdir=arcDir;
          arcDir=super.changeDir(arcDir,relativeNewDir);
          if (arcDir.equals("/"))
            arcDir=""; // Happens when root is reached.
        }
        else
        { // Going up from archive root, exit archive mode.
          oldcurdir=lastArcName; // arcDir will be "", it is going from root.
          arcMode=false;
        }
    }
    else
    {
      oldcurdir=curDir;
      curDir=super.changeDir(curDir,relativeNewDir);
    }

    // Inside an archive only the cached arcList is redrawn; a folder is reread from storage.
    if (arcMode)
      displayArcFiles();
    else
      readFiles();
    
    // Focuses the entry just left: the previous inner folder, or the archive when leaving it.
    if (oldcurdir!=null)
      goTo(oldcurdir);
 }

  public boolean historyBack()
  {
    String item=null;
    ExFile ef;
    // Pops entries until one names an existing path; entries whose path no longer exists are
    // discarded. Returns false when history runs out.
    do 
    { 
      item=historyGet();
      if (item==null)
         return false;
      // The separator is escaped because split takes a regular expression. Archive entries hold
      // the archive path and the inner folder.
      String[] arr=item.split("\\"+HISTORY_SEPARATOR);
      if (arr.length<1)
        return false;
      else
      {
        ef=new ExFile(arr[0]);
        if (ef.exists())
        {
          // Prevents the moves below from adding history entries while the history is replayed.
          historyLock=true;
          if (ef.isDirectory())
          {
            boolean wasArcMode=arcMode;
            changeDir(arr[0],true);  // In contrast to readFiles() it restores position.
            // The archive just left is recorded so that a later back step can return into it.
            if (wasArcMode && !arcMode) // From archive to plain folder.
              addArchiveToHistory(lastArcName);
          }
          else
          {
            String oldArcDir,newArcDir=arr.length==2 ? arr[1] : "";
            // Already in archive mode, only the inner folder changes, and it is redrawn from the
            // cached arcList without reopening.
            if (arcMode)
            {
              oldArcDir=arcDir;  // Save current directory to goTo() after displayFiles().
              arcDir=newArcDir; // Change to target arcdir to display files.
              displayArcFiles(); // Show new current dir and its files.
              goTo(oldArcDir); // Move cursor back to previous dir we went from.
            }
            else
              openArchive(arr[0], newArcDir);

          }
          historyLock=false;
          return true;
        }
      }
    } 
    while (true);
  } 

  @Override
  public void historyAdd()
  {
    if (historyLock)
      return;
    // Example: archive /sdcard/a.rar at inner folder "docs" is stored as "/sdcard/a.rar", the
    // separator, then "docs".
    String item=arcMode ? lastArcName+HISTORY_SEPARATOR+arcDir:curDir;
    super.historyAdd(item);
  }

}
