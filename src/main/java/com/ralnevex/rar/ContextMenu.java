/*
 * Builds and runs the popup menu shown on a long click in the file list, and provides copy and
 * paste helpers that other callers can use too. processLongClick selects the pressed item and
 * shows or hides entries according to archive mode, the clipboard and whether the item looks like
 * an archive. It also works out the extraction destinations and the proposed archive name for the
 * entry titles. restoreCurrent is shared by the click and dismiss listeners: commands that open
 * another screen hand the selection to listViewer.autoSelected and clear restoreCurrent, so the
 * selection survives when the menu closes.
 */
package com.ralnevex.rar;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cprextract.rarzip.R;
import com.ralnevex.utils.AppUtils;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

public class ContextMenu
{
  public AppCompatActivity hostActivity;
  public FileListViewer listViewer;
  /**
   * True while the selection was made only for this menu and should be cleared when the menu
   * closes.
   */
  public boolean restoreCurrent;

  public ContextMenu(AppCompatActivity host,FileListViewer fileLister)
  {
    hostActivity=host;
    listViewer=fileLister;
  }
  public static void doCopy(AppCompatActivity hostActivity,FileListViewer listViewer,boolean move)
  {
    Clipboard clipboard=Clipboard.getInstance();
    String files[]=listViewer.getSelected(false);
    // With nothing marked, the items returned by getFocusSelected are copied instead.
    if (files.length==0)
      files=listViewer.getFocusSelected();
    // For archive sources the archive name and the folder inside it are recorded; plain files pass
    // null as the archive.
    clipboard.addNames(listViewer.arcMode ? listViewer.getArcName():null,
          listViewer.arcDir,files,move);
    // The toolbar shows only while the clipboard holds something, and the options menu is
    // invalidated to reflect that.
    clipboard.showToolbar=!clipboard.isEmpty();
    hostActivity.supportInvalidateOptionsMenu();
  }

  public static void doPaste(AppCompatActivity hostActivity,FileListViewer listViewer)
  {
    String pasteTarget=listViewer.arcMode ? listViewer.getArcName():listViewer.curDir;
    // Nothing is pasted unless the target, which is the open archive or the current folder, passes
    // the writability check.
    if (ExternalCard.isPathWritableInfo(hostActivity,pasteTarget))
    {
      Clipboard clipboard=Clipboard.getInstance();
      listViewer.stopFileWatching();

      boolean pasteResult=listViewer.arcMode ?
                         clipboard.paste(hostActivity,listViewer.getArcName(),listViewer.arcDir):
                         clipboard.paste(hostActivity,null,listViewer.curDir);
      // The toolbar is hidden only after a successful paste, so after a failure it stays
      // available.
      if (pasteResult)
      {
        clipboard.showToolbar=false;
        hostActivity.supportInvalidateOptionsMenu();
      }
    }
  }
  /**
   * Probes a file by opening it with the library. Any handle outside the error range, including
   * negative values, counts as an archive and is closed again.
   */
  public static boolean isArchive(String fileName)
  {
    RarJni rarJni=new RarJni();
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    data.arcName=fileName;
    long arcHandle=rarJni.libArcOpen(data);
    // Values from 0 to LIBARCOPEN_MAXERROR are error codes.
    if (arcHandle>=0 && arcHandle<=RarJni.LIBARCOPEN_MAXERROR)
      return false;
    rarJni.libArcClose(data,arcHandle,null);
    return true;
  }

  /**
   * Proposes a name from the single selected item, or from the current folder otherwise, with the
   * extension of the default profile's format: 0 gives rar and any other value gives zip. A
   * selected file "notes.txt" goes through setExt to become "notes.rar", while a selected folder
   * "v1.2" has the extension appended and becomes "v1.2.rar". A current folder with an empty name
   * gives "archive.rar".
   */
  public String getProposedArcName()
  {
    String arcName=null;
    boolean isDir=false;
    if (listViewer.getSelectedCount()==1)
    {
      String files[]=listViewer.getSelected(false);
      if (files.length==1)
      {
        arcName=PathF.pointToName(files[0]);
        File file=new File(files[0]);
        isDir=file.isDirectory();
      }
    }
    if (arcName==null)
    {
      arcName=PathF.pointToName(listViewer.curDir);
      if (arcName.isEmpty())
        arcName="archive";
    }
    GetArcNameActivity.ArchivingOptions arcOpt=new GetArcNameActivity.ArchivingOptions();
    ProfilesAdd.loadDefaultProfile(arcOpt);
    String ext=arcOpt.arcFormat==0?"rar":"zip";
    Log.i("devtag","getProposedArcName: "+isDir+ext);
    return isDir?arcName+"."+ext:PathF.setExt(arcName,ext);
  }
  public void processLongClick(final View view, final int position)
  {
    PopupMenu popup=new PopupMenu(hostActivity, view);
    popup.getMenuInflater().inflate(R.menu.context_main, popup.getMenu());
    Menu menu=popup.getMenu();
    // Rename starts hidden and is shown only for a single selection, either outside archives or
    // inside a RAR or ZIP archive.
    menu.findItem(R.id.menu_mainctx_rename).setVisible(false);
    Clipboard clipboard=Clipboard.getInstance();
    // Paste is disabled when the clipboard is empty, or in archive mode when the clipboard's
    // source is itself an archive.
    if (clipboard.isEmpty() || listViewer.arcMode && clipboard.isArcSource())
      menu.findItem(R.id.menu_mainctx_paste).setEnabled(false);
    // Inside an archive, folders cannot be created and items cannot be cut.
    if (listViewer.arcMode)
    {
      menu.findItem(R.id.menu_mainctx_new_folder).setVisible(false);
      menu.findItem(R.id.menu_mainctx_cut).setVisible(false);
    }

    // Select the long clicked item. If restoreCurrent stays true,
    // the selection is cleared when the menu is dismissed.
    restoreCurrent=listViewer.selectSingle(position);

    // arcName becomes the archive to extract from: the open archive in archive mode, or the single
    // selected file when its name looks like an archive. Otherwise it stays null.
    String arcName=null;
    boolean arcOperation=false; // True if the selected file can be opened as archive.
    if (listViewer.arcMode)
      arcName=listViewer.getArcName();
    Log.i("devtag", "processLongClick: "+ arcName+listViewer.arcMode);
    if (listViewer.getSelectedCount()==1)
    {
      String Names[]=listViewer.getSelected(false);
      if (Names.length==1)
      {
        // Renaming inside an archive is possible for RAR and ZIP only.
        if (!listViewer.arcMode || listViewer.arcInfo.arcFormat==0 ||
                                   listViewer.arcInfo.arcFormat==1)
          menu.findItem(R.id.menu_mainctx_rename).setVisible(true);


        if (!listViewer.arcMode)
        {
          if (PathF.isArcName(Names[0]))
            arcName=Names[0];
          else
            // Enable this menu option if the file under cursor looks
            // like archive. So "open archive" will work.
            if (isArchive(Names[0]))
              arcOperation=true;
        }
      }
    }
    Log.i("devtag", "processLongClick 2: "+ arcName+listViewer.arcMode);
    menu.findItem(R.id.menu_mainctx_open_archive).setVisible(arcOperation);
    CmdExtract.DestPathInfo destPathInfo=null;
    CmdExtract.DestPathInfo destPathInfoHere=null;
    // Without an archive, the extract entries are hidden and the add entry shows the proposed
    // archive name. With one, the add entries are hidden and the extract titles show the proposed
    // destinations.
    if (arcName==null)
    {
      menu.findItem(R.id.menu_mainctx_extr_folder).setVisible(false);
      menu.findItem(R.id.menu_mainctx_extr_here).setVisible(false);
      menu.findItem(R.id.menu_mainctx_extr_options).setVisible(false);
      menu.findItem(R.id.menu_mainctx_add_archive).setTitle(String.format(StrF.st(R.string.menu_mainctx_add_archive),getProposedArcName()));
    }
    else
    {
      menu.findItem(R.id.menu_mainctx_add_archive).setVisible(false);
      menu.findItem(R.id.menu_mainctx_add_options).setVisible(false);
      // The two proposals differ only in the last argument; the click handler uses the first for
      // extracting to a folder and the second for extracting here.
      destPathInfo=CmdExtract.proposeDestPath(hostActivity,arcName,null,false,true);
      destPathInfoHere=CmdExtract.proposeDestPath(hostActivity,arcName,null,false,false);
      // Show the destination folder name, prefixed with the truncated
      // default path if it is defined.
      String typedDestDir=PathF.addEndSlash(PathF.pointToName(destPathInfo.path));
      if (destPathInfo.defPath!=null)
      {
        String prefix=StrF.truncate(PathF.addEndSlash(destPathInfo.defPath),5);
        menu.findItem(R.id.menu_mainctx_extr_here).setTitle(String.format(StrF.st(R.string.menu_mainctx_extr_folder),prefix));
        typedDestDir=destPathInfo.defPath+typedDestDir;
      }

      menu.findItem(R.id.menu_mainctx_extr_folder).setTitle(String.format(StrF.st(R.string.menu_mainctx_extr_folder),typedDestDir));
    }
    // Final copies for the anonymous listener. Both destinations are non-null whenever the extract
    // entries are visible, because they are computed exactly when arcName is set.
    final String archiveName=arcName;
    final String typedFolderDest=destPathInfo!=null ? destPathInfo.path:null;
    final String typedHereDest=destPathInfoHere!=null ? destPathInfoHere.path:null;

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        switch (item.getItemId())
        {
          case R.id.menu_mainctx_add_archive:
         {
           // If the current folder is not writable, the archive is created in the external card
           // path when one exists.
           String curDir=listViewer.curDir;
           if (!ExternalCard.isPathWritable(curDir))
           {
             String anotherPath=ExternalCard.getExtCardPath(true);
             if (anotherPath!=null)
             {
               curDir=anotherPath;
               ExternalCard.homeUsedInfo(hostActivity);
             }
           }
           CmdAdd.doContextAdd(hostActivity,PathF.addEndSlash(curDir)+
                                            getProposedArcName(),listViewer.getSelected(true));
         }
          break;

          case R.id.menu_mainctx_add_options:
          {
            AppUtils.logEvent(view.getContext(),"LONG_CLICK_ADD_OPTIONS");
            // The selection made for this menu goes to listViewer.autoSelected instead of being
            // cleared on dismiss. Delete, extract options and rename repeat the same pair of
            // steps.
            listViewer.autoSelected=restoreCurrent;
            restoreCurrent=false; // Current selection must be kept.
            CmdAdd.getArcName(hostActivity,listViewer.getSelected(true),listViewer.getDir());
          }
          break;
          case R.id.menu_mainctx_delete:
          {
            if (ExternalCard.isPathWritableInfo(hostActivity,listViewer.arcMode ? listViewer.getArcName():listViewer.curDir))
            {
              listViewer.autoSelected=restoreCurrent;
              restoreCurrent=false;
              CmdDelete.askDelete(hostActivity, listViewer);
            }
          }
          break;
          case R.id.menu_mainctx_copy:
          case R.id.menu_mainctx_cut:
          {
            doCopy(hostActivity,listViewer,item.getItemId()==R.id.menu_mainctx_cut);
          }
          break;
          case R.id.menu_mainctx_extr_folder:
          case R.id.menu_mainctx_extr_here:
          {
        	AppUtils.logEvent(view.getContext(),"LONG_CLICK_EXTRACT_HERE_FOLDER");
            String Names[]={"*"}; // By default we extract all files.
            // In archive mode only the selected items are extracted, relative to arcDir; outside
            // archive mode arcDir is passed as an empty string.
            if (listViewer.arcMode)
              Names=listViewer.getSelected(true);
            String destPath=item.getItemId()==R.id.menu_mainctx_extr_here?typedHereDest:typedFolderDest;
            // An unwritable destination is moved to the external card path. For extract here the
            // card path is used directly; for extract to folder a subfolder named after the
            // proposed folder is added.
            if (!ExternalCard.isPathWritable(destPath))
            {
              String anotherPath=ExternalCard.getExtCardPath(true);
              if (anotherPath!=null)
              {
                if (item.getItemId()==R.id.menu_mainctx_extr_here)
                  destPath=anotherPath;
                else
                  destPath=PathF.addEndSlash(anotherPath)+PathF.pointToName(typedFolderDest);
                ExternalCard.homeUsedInfo(hostActivity);
              }
            }
            CmdExtract.doContextExtract(hostActivity,archiveName,listViewer.arcMode ? listViewer.arcDir:"",Names,destPath);
          }
          break;
          case R.id.menu_mainctx_extr_options:
          {
        	AppUtils.logEvent(view.getContext(),"LONG_CLICK_EXTRACT_OPTIONS");
            CmdExtract.getExtrOpt(hostActivity,listViewer.getArcName(),listViewer.getSelected(listViewer.arcMode));
            listViewer.autoSelected=restoreCurrent;
            restoreCurrent=false;
          }
          break;
          case R.id.menu_mainctx_new_folder:
          {
            if (ExternalCard.isPathWritableInfo(hostActivity, listViewer.curDir))
              NewFolder.askNewFolder(hostActivity, listViewer.curDir);
          }
          break;
          case R.id.menu_mainctx_paste:
          {
            doPaste(hostActivity,listViewer);
          }
          break;
          case R.id.menu_mainctx_rename:
          {
            listViewer.autoSelected=restoreCurrent;
            restoreCurrent=false;
            // Writability is checked on the archive when renaming inside one, and otherwise on the
            // current folder.
            String pendingPath=listViewer.arcMode?listViewer.getArcName():listViewer.curDir;
            if (ExternalCard.isPathWritableInfo(hostActivity, pendingPath))
              CmdRename.askRename(hostActivity,listViewer);
          }
          break;
          case R.id.menu_mainctx_open_archive:
          {
        	AppUtils.logEvent(view.getContext(),"LONG_CLICK_OPEN_ARCHIVE");
            String Names[]=listViewer.getSelected(false);
            if (Names.length==1)
              listViewer.openArchive(Names[0],"");
          }
          break;
        }
        return true;
      }
    });
    popup.setOnDismissListener(new PopupMenu.OnDismissListener()
    {
      @Override
      public void onDismiss(PopupMenu menu)
      {
        // Clears the selection that was made only for this menu; commands that cleared
        // restoreCurrent keep the selection.
        if (restoreCurrent)
          listViewer.selectAll(false);
      }
    });
    popup.show();
  }
}
