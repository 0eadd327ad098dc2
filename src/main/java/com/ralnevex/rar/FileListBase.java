/*
 * Abstract base for an Android screen that lists a folder's entries, or an archive's contents in
 * archive mode, in a ListView. readFiles lists curDir through java.io.File, or through ExFile
 * DocumentFiles under scoped storage. It drops hidden and mask-mismatched entries, appends a ".."
 * entry, sorts the list and passes it to displayFiles, which installs or refreshes a
 * FileListAdapter and the click listeners. A FileObserver on curDir calls dirContentsChanged at
 * most once per 5 seconds; activityPaused stops it and activityResumed may reread the folder and
 * restart it. Subclasses supply the listing, click handling, history adding and directory changes.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

public abstract class FileListBase
{
  /**
   * Separates an archive path from a path inside it in a history entry; historyAdd(String) records
   * the text before its first occurrence as an archive.
   */
  public static String HISTORY_SEPARATOR="|";

  /**
   * displayFiles compares the adapter's objects to this list by identity, so the readers clear and
   * refill it in place to let the adapter be reused.
   */
  public ArrayList<ListItem> fileList;

  public String curDir;
  public String arcDir;
  public InfoArchive.ArcInfo arcInfo;
  public boolean arcMode;

  /**
   * Used as a stack: historyGet pops the last element, and historyAdd(String) appends and caps the
   * size at 100.
   */
  public ArrayList<String> history=new ArrayList<String>();
  public Handler fileObserverHandler=new Handler();
  public FileObserver fileObserver;
  /**
   * Folder the current fileObserver watches; createFileObserver compares it with curDir to decide
   * whether a new observer is needed.
   */
  public String lastObservedDir;

  public AppCompatActivity hostActivity;
  public boolean checkedList;
  public ListView listView;
  public Status status;
  public boolean historyLock;
  /**
   * One-shot flag read by displayFiles: when true the scroll position is kept on refresh, and it
   * is reset to false after every display.
   */
  public boolean preservePosition;

  /**
   * Time in milliseconds of the last completed listing; both observer-driven rereads and resume
   * rereads are kept at least 5 seconds after it.
   */
  public long lastFileReadTime;
  public boolean updateOnResume;
  /**
   * Set by activityPaused and cleared by setState; while it is zero, activityResumed does not
   * reread the folder on the timing rule.
   */
  public long pausedTime;

  public FileListBase(AppCompatActivity parentActivity,int listViewId,boolean checkedlist)
  {
    hostActivity=parentActivity;
    checkedList=checkedlist;
    listView=(ListView)hostActivity.findViewById(listViewId);
    listView.setFastScrollEnabled(true);
  }

  public abstract void historyAdd();

  /**
   * Returns null on an empty history; otherwise the entry is removed, so repeated calls walk back
   * through older locations.
   */
  public String historyGet()
  {
    int size=history.size();
    if (size==0)
      return null;
    return history.remove(size-1);
  }

  /**
   * The history and flags go into the Bundle, but the file list is parked in the application
   * object, where setState takes it back.
   */
  public void saveState(Bundle state)
  {
    state.putStringArrayList("history",history);
    state.putBoolean("historyLock",historyLock);
    state.putBoolean("arcMode",arcMode);
    state.putString("CurDir",curDir);
    App.ctx().fileList=fileList;
  }

  public void setState(Bundle state)
  {
    history=state.getStringArrayList("history");
    historyLock=state.getBoolean("historyLock");
    arcMode=state.getBoolean("arcMode");
    curDir=state.getString("CurDir");
    // If the application object holds no list, the folder is reread, but only outside archive
    // mode.
    fileList=App.ctx().fileList;
    pausedTime=0;
    if (!arcMode && fileList==null)
      readFiles();
  }

  /**
   * historyLock is true only while the reread runs, and preservePos is handed to displayFiles
   * through preservePosition.
   */
  public void update(boolean scrollDown,boolean preservePos)
  {
    if (!arcMode)
    {
      preservePosition=preservePos;
      historyLock=true;
      readFiles(null,false);
      historyLock=false;
    }
  }

  public void displaySorted()
  {
    Collections.sort(fileList,new ListItem.SortFiles());
    displayFiles();
  }

  /**
   * The ".." entry is appended before sorting and gets bit 1 of flags when curDir is "/". Nothing
   * is added while fileList is null.
   */
  public void addUpDir()
  {
    ListItem up=new ListItem();
    up.name="..";
    up.dir=true;
    up.size=0;
    up.mtime=0;
    up.selected=false;
    if (curDir.equals("/"))
      up.flags|=1;
    if (fileList!=null)
      fileList.add(up);
  }

  /**
   * Resolves newDir against oldDir. For "..": "/sdcard/a/./b" first becomes "/sdcard/a/.", whose
   * last name "." is stripped again, giving "/sdcard/a". A relative name such as "docs" with
   * oldDir "/sdcard" is joined after PathF.addEndSlash. An empty or full path is returned
   * unchanged.
   */
  public String changeDir(String oldDir,String newDir)
  {
    if (newDir.equals(".."))
    {
      // Under scoped storage a storage root has no parent to go to, so oldDir is returned as it
      // is, with a toast.
      if (ExFile.isScoped())
      {
        String root=ExternalCard.getRootDirByPath(oldDir);
        if (root!=null && root.equals(oldDir))
        {
          Toast.makeText(hostActivity,R.string.already_root,Toast.LENGTH_SHORT).show();
          return oldDir;
        }
      }

      int p=oldDir.lastIndexOf('/');
      // A slash past the first character is needed to strip a component; p of 0 ("/a") or -1
      // ("docs") takes the else branch.
      if (p>0)
      {
        try
        {
          // Remove the last path component and also skip trailing
          // "." and ".." components.
          String lastName;
          do
          {
            oldDir=oldDir.substring(0,p);
            p=oldDir.lastIndexOf('/');
            // No slash is left, as for a relative path inside an archive; a remaining "." or ".."
            // becomes "", and the loop stops.
            if (p==-1)
            {
              if (oldDir.equals("..") || oldDir.equals("."))
                oldDir="";
              break;
            }
            lastName=oldDir.substring(p+1);
          } while (lastName.equals("..") || lastName.equals("."));
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Any exception while trimming makes the result "".
          return "";
        }
      }
      else
      {
        // A one-level path ("/a", or "docs" inside an archive) goes up to "/", unless the root
        // folder cannot be listed outside archive mode.
        if (oldDir.equals("/"))
          Toast.makeText(hostActivity,R.string.already_root,Toast.LENGTH_SHORT).show();
        else
        {
          oldDir="/";
          // Fall back to the external storage if the root folder is not readable.
          File[] flist=new File("/").listFiles();
          // Only outside archive mode does an empty or unreadable "/" redirect to the external
          // storage folder.
          if (!arcMode && (flist==null || flist.length==0))
            oldDir=Environment.getExternalStorageDirectory().getAbsolutePath();
        }
      }
      newDir=oldDir;
    }
    else
    {
      if (!PathF.isFullPath(newDir) && !newDir.isEmpty())
      {
        String addSlash=PathF.addEndSlash(oldDir);
        newDir=addSlash+newDir;
      }
    }
    return newDir;
  }

  public abstract void processClick(ListItem li);

  /**
   * Scrolls to the entry named by the last component of fileName and flashes it. Outside archive
   * mode fileName must be relative or under curDir; in archive mode it must contain no slash or
   * lie under arcDir. Otherwise nothing happens.
   */
  public void goTo(String fileName)
  {
    if (arcMode || !PathF.isFullPath(fileName) ||
        PathF.isParent(curDir,fileName))
    {
      if (!arcMode || fileName.indexOf("/")==-1
                  || PathF.isParent(arcDir,fileName))
      {
        String goFile=PathF.pointToName(fileName);
        for (int i=0;i<fileList.size();i++)
        {
          try
          {
            ListItem li=fileList.get(i); // Can throw exception in asynchronous mode.
            if (li.name.equals(goFile))
            {
              // Centering example: a 1000 px list with 100 px rows shows 10 items; for i=30 the
              // top is 30-5=25, then 26 because 10 is even. The result is clamped to the range
              // 0..i.
              int itemsToDisplay=0;
              View firstChild=listView.getChildAt(0);
              if (firstChild!=null && firstChild.getHeight()!=0)
                itemsToDisplay=listView.getHeight() / firstChild.getHeight();
              int topItemIndex=i-itemsToDisplay / 2;
              // Shift by one more line for an even number of visible items.
              if (itemsToDisplay%2==0)
                topItemIndex++;
              if (topItemIndex < 0)
                topItemIndex=0;
              if (topItemIndex > i)
                topItemIndex=i;

              listView.setSelectionFromTop(topItemIndex,0);

              // Posted so it runs after the list lays out the new position; no flash occurs if the
              // row is not on screen.
              final int selPos=i;
              listView.post(new Runnable(){
                public void run()
                {
                  View itemView=getItemView(selPos);
                  if (itemView!=null)
                  {
                    Animation anim = AnimationUtils.loadAnimation(hostActivity,R.anim.listitem_flash);
                    itemView.startAnimation(anim);
                  }
                }
              });
              return;
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }

  public View getItemView(int selPos)
  {
    // Child views exist only for visible rows. Example: first visible position 20, no headers,
    // selPos 23 gives child 3.
    final int firstVisible=listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
    int wantedChild=selPos-firstVisible;
    // The item is not displayed on screen.
    if (wantedChild < 0 || wantedChild >= listView.getChildCount())
      return null;
    return listView.getChildAt(wantedChild);
  }

  /**
   * With no list outside archive mode, a send or view intent starts with an empty list instead of
   * reading the folder.
   */
  public void activityResumed()
  {
    if (!arcMode && fileList==null)
    {
      String action=hostActivity.getIntent().getAction();
      if (action!=null && (action.equals(Intent.ACTION_SEND) ||
          action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_VIEW)))
        fileList=new ArrayList<ListItem>();
      else
        readFiles();
    }

    // Because && binds tighter than ||, updateOnResume alone forces the reread. Otherwise the
    // pause and the last read must both exceed 5000 ms and nothing may be selected.
    long curTime=System.currentTimeMillis();

    // Reread the folder if we were paused for a while or an update was requested.
    if (pausedTime!=0 && !arcMode && (updateOnResume ||
        (curTime-pausedTime)>5000 && (curTime-lastFileReadTime)>5000 && !isAnythingSelected()))
    {
      preservePosition=true; // Do not jump somewhere when refreshing a large list.
      updateOnResume=false;
      readFiles();
    }

    // Runs on every resume to match stopFileWatching in activityPaused; it rebuilds the observer
    // only if curDir changed.
    createFileObserver();
  }

  public void activityPaused()
  {
    stopFileWatching();
    if (fileObserverHandler!=null)
      fileObserverHandler.removeCallbacksAndMessages(null);
    pausedTime=System.currentTimeMillis();
  }

  public abstract void processLongClick(View itemView,int position);

  public abstract void readFiles();

  /**
   * The base returns false; when an override returns true, observer events and resume rereads are
   * ignored.
   */
  public boolean isAnythingSelected()
  {
    return false;
  }

  /**
   * Under scoped storage nothing is listed while an elevation is in progress. If ExFile reports
   * that curDir needs elevation, it is started with request code 33 instead of listing; otherwise
   * readFilesScoped lists. Each scoped case returns before the observer is created.
   */
  public void readFiles(String arcMasks[],boolean dirsOnly)
  {
    if (ExFile.isScoped())
    {
      if (!ExFile.isElevateInProcess())
      {
        String elevationRequired=ExFile.requireElevation(curDir);
        if (elevationRequired!=null)
          ExFile.elevate(curDir,hostActivity,33);
        else
          readFilesScoped(arcMasks,dirsOnly);
      }
      return;
    }
    // Names starting with "." are shown unless the preference is turned off; the default is to
    // show them.
    boolean showHiddenFiles=SystemF.getSharedPref().getBoolean("prefs_hidden_files",true);

    try
    {
      if (fileList==null)
        fileList=new ArrayList<ListItem>();
      else
        fileList.clear();

      File dirObj=new File(curDir);

      File[] items=dirObj.listFiles();
      if (items!=null)
      {
        for (File item:items)
        {
          ListItem li=new ListItem();
          li.name=item.getName();
          li.dir=item.isDirectory();

          if (!showHiddenFiles && li.name.startsWith("."))
            continue;
          
          // In dirsOnly mode files are skipped. Masks filter only files: with {".rar",".zip"},
          // "a.zip" is kept and "a.txt" skipped, and endsWith makes the match case-sensitive.
          if (!dirsOnly || li.dir)
          {
            if (!dirsOnly && !li.dir && arcMasks!=null)
            {
              // Only files ending with one of the masks are listed.
              boolean matched=false;
              for (String m:arcMasks)
                matched|=li.name.endsWith(m);
              if (!matched)
                continue;
            }
              
            // Folders get size 0 rather than File.length.
            li.size=li.dir ? 0:item.length();
            li.mtime=item.lastModified();
            fileList.add(li);
          }

        }
      }
      addUpDir();
      
      lastFileReadTime=System.currentTimeMillis();

      displaySorted();
      createFileObserver();
    }
    catch (OutOfMemoryError e)
    {
      // On running out of memory the list is emptied and a toast shown; displaySorted is not
      // reached.
      fileList.clear();
      System.gc();

      Toast.makeText(hostActivity,R.string.file_list_read_error,Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Applies the same filtering as readFiles to the DocumentFile entries from ExFile.listFiles, but
   * does not start a file observer.
   */
  public void readFilesScoped(String arcMasks[],boolean dirsOnly)
  {
    boolean showHiddenFiles=SystemF.getSharedPref().getBoolean("prefs_hidden_files",true);

    try
    {
      if (fileList==null)
        fileList=new ArrayList<ListItem>();
      else
        fileList.clear();

      File dirObj=new File(curDir);

      DocumentFile[] items=ExFile.listFiles(curDir);
      if (items!=null)
      {
        for (DocumentFile item:items)
        {
          ListItem li=new ListItem();
          li.name=item.getName();
          li.dir=item.isDirectory();

          if (!showHiddenFiles && li.name.startsWith("."))
            continue;
          
          if (!dirsOnly || li.dir)
          {
            if (!dirsOnly && !li.dir && arcMasks!=null)
            {
              // Only files ending with one of the masks are listed.
              boolean matched=false;
              for (String m:arcMasks)
                matched|=li.name.endsWith(m);
              if (!matched)
                continue;
            }
              
            li.size=li.dir ? 0:item.length();
            li.mtime=item.lastModified();
            fileList.add(li);
          }

        }
      }
      addUpDir();
      
      lastFileReadTime=System.currentTimeMillis();

      displaySorted();
    }
    catch (OutOfMemoryError e)
    {
      fileList.clear();
      System.gc();

      Toast.makeText(hostActivity,R.string.file_list_read_error,Toast.LENGTH_SHORT).show();
    }
  }

  public void displayFiles()
  {
    try
    {
      FileListAdapter ca=(FileListAdapter)listView.getAdapter();
      // A new adapter is built when none exists or it wraps another list object; otherwise the
      // existing one is refreshed. Without preservePosition the list scrolls back to the top.
      if (ca==null || ca.getObjects()!=fileList)
      {
        if (checkedList)
          ca = new FileListAdapter(hostActivity, this, status, R.layout.filelist_checked, R.layout.filelist_checked_top, fileList, true);
        else
          ca = new FileListAdapter(hostActivity, this, status, R.layout.filelist_browse, R.layout.filelist_browse_top, fileList, false);
        // In archive mode the adapter gets arcInfo instead of a folder path.
        ca.setCurDir(arcMode ? null:curDir,arcMode ? arcInfo:null);
        listView.setAdapter(ca);
      }
      else
      {
        ca.setCurDir(arcMode ? null:curDir,arcMode ? arcInfo:null);
        ca.notifyDataSetChanged();
        if (!preservePosition)
          listView.setSelectionFromTop(0,0);
      }
      preservePosition=false;
      // The listeners are installed again on every display; exceptions here are printed and
      // swallowed.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> parent,final View view,int position,long id)
        {
          processClick((ListItem)listView.getItemAtPosition(position));
        }
      });
      listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
      {
        public boolean onItemLongClick(AdapterView<?> parent,final View view,int position,long id)
        {
          processLongClick(view,position);
          return true;
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public abstract void changeDir(String newDir,boolean makeHistory);

  /**
   * Changes curDir and the status display without reading the folder.
   */
  public void setDir(String path)
  {
    curDir=path;
    status.setDir(null,curDir);
  }

  public void historyAdd(String sel)
  {
    // Equal earlier entries are removed first, so a location appears once and moves to the top.
    // For "/sdcard/a.rar|docs", "/sdcard/a.rar" is also recorded in the archive history.
    Iterator<String> iterator=history.iterator();
    while (iterator.hasNext())
      if (iterator.next().equals(sel))
        iterator.remove();

    history.add(sel);
    if (history.size()>100)
      history.remove(0);

    int p=sel.indexOf(HISTORY_SEPARATOR);
    if (p!=-1)
      addArchiveToHistory(sel.substring(0,p));
  }

  public void addArchiveToHistory(String archivePath)
  {
    SharedPreferences shared=SystemF.getSharedPref();
    // Appended to the "ArcHistory" preference list with limit 8, only while "prefs_archistory" is
    // on (default on).
    if (shared.getBoolean("prefs_archistory",true))
      SystemF.prefStringsAppend("ArcHistory",archivePath,8);
  }

  public void openArchive(String arcName,String fileNameToGo)
  {
  }

  public abstract void dirContentsChanged();

  public void stopFileWatching()
  {
    if (fileObserver!=null)
      fileObserver.stopWatching();
  }
  
  public final void createFileObserver()
  {
    // A new observer is built only when the folder changed, after the old one stops watching;
    // otherwise the existing one is restarted, such as after a pause.
    if (fileObserver==null || lastObservedDir==null || !lastObservedDir.equals(curDir))
    {
      stopFileWatching();
      lastObservedDir=curDir;
      fileObserver=new FileObserver(lastObservedDir, FileObserver.CREATE | FileObserver.DELETE
                   | FileObserver.DELETE_SELF | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.MODIFY)
      {
        public void onEvent(int event,String path)
        {
          // FileObserver delivers events on a background thread, so handling moves to the UI
          // thread before the list is touched.
          if ((event & (CREATE | DELETE | DELETE_SELF | MOVED_FROM | MOVED_TO | MODIFY))!=0)
          {
            hostActivity.runOnUiThread(new Runnable(){
              public void run()
              {
                try
                {
                  if (fileList==null || isAnythingSelected())
                    return;

                  long timeFromLastRead=System.currentTimeMillis() - lastFileReadTime;
                  // Do not reread the folder more often than once in 5 seconds,
                  // postpone the update instead.
                  if (timeFromLastRead<5000 && timeFromLastRead>0)
                  {
                    fileObserver.stopWatching();
                    final long timeBeforeRescan=5000L-timeFromLastRead;

                    fileObserverHandler.postDelayed(new Runnable(){
                      public void run(){dirContentsChanged();}
                    }, timeBeforeRescan);
                  }
                  else
                    dirContentsChanged();

                }catch (Exception e){e.printStackTrace();}
              }
            });
          }
        }
      };
    }
    // Both a new and an existing observer are started here.
    fileObserver.startWatching();
  }

  public String getArcName()
  {
    return "";
  }
  public String getArcDir()
  {
    return "";
  }

  public void navigationEvent(int groupID,int itemID,String archive)
  {
    // Item 1: refresh keeping the position. Item 2: open UpMultiple with request code 30, passing
    // the folder and, in archive mode, the archive name and folder. Item 3: go up one folder with
    // history.
    if (groupID==3)
    {
      switch (itemID)
      {
        case R.id.navpanel_refresh:
          update(false,true);
          break;
        case R.id.navpanel_up_multiple:
        {
          Intent intent=new Intent(hostActivity,UpMultiple.class);
          if (arcMode)
          {
            intent.putExtra("arcname",getArcName());
            intent.putExtra("arcdir",getArcDir());
          }
          intent.putExtra("foldername",curDir);
          hostActivity.startActivityForResult(intent,30);
          break;
        }
        case R.id.navpanel_updir:
          changeDir("..",true);
          break;
      }
    }
    else if (groupID==0)
    {
      // Item 0 opens FavoritesAdd prefilled with the current folder, named by the root-folder
      // string for "/"; item 1 opens FavoritesOrganize.
      if (itemID==0)
      {
        Intent intent=new Intent(hostActivity,FavoritesAdd.class);
        String name;
        if (curDir.equals("/"))
          name=StrF.st(R.string.root_folder);
        else
          name=PathF.pointToName(curDir);
        intent.putExtra("favname",name);
        intent.putExtra("favloc",curDir);
        intent.putExtra("favreplace",false);
        hostActivity.startActivity(intent);
      }
      else if (itemID==1)
        hostActivity.startActivity(new Intent(hostActivity,FavoritesOrganize.class));
    }
    else if (groupID==1)
    {
      // itemID is resolved to a saved location, and the current one is added to history before
      // switching.
      String selectedDir=FavoritesAdd.getLocation(hostActivity,itemID);
      if (selectedDir!=null)
      {
        historyAdd();
        curDir=selectedDir;
        readFiles();
      }
    }
    else if (groupID==2)
    {
      SharedPreferences shared=SystemF.getSharedPref();
      ArrayList<String> arcHistory=SystemF.prefStringsRead(shared,"ArcHistory");
      // itemID indexes the saved archive list and overrides the archive argument. A missing
      // archive is reported, removed from the list and saved.
      if (itemID<arcHistory.size())
      {
        archive=arcHistory.get(itemID);
        if (!new ExFile(archive).exists())
        {
          MessageBox.show(hostActivity,0,StrF.st(R.string.add_arc_error),
            String.format(StrF.st(R.string.arc_missing),archive),44);
          arcHistory.remove(itemID);
          SharedPreferences.Editor ed=shared.edit();
          SystemF.prefStringsSave(ed,"ArcHistory",arcHistory);
          ed.apply();
        }
        else
        {
          // A viewer opens the archive directly; other lists show the archive's folder and scroll
          // to the archive file.
          if (this instanceof FileListViewer)
          {
            openArchive(archive,"");
          }
          else
          {
            curDir=PathF.removeNameFromPath(archive);
            readFiles();
            goTo(archive);
          }
        }
      }
    }
  }
}
