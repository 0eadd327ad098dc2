/*
 * Holds one app-wide selection of copied or cut items, taken either from folders or from inside an
 * archive. paste() picks the operation from where the items came from and where they go. Folder to
 * folder is a copy, folder to archive is compression, and archive to folder is extraction. Archive
 * to archive is refused with a toast. Each start method fills a LibCmdData and launches
 * BackgroundCommand for a result, with its own operation type and request code.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.cprextract.rarzip.R;

public enum Clipboard
  {
    INSTANCE;
    public static Clipboard getInstance(){return INSTANCE;}
    public String srcArcName;   // Source archive pathname, if we copied from archive.
    public String srcArcDir;    // Base dir for paths in source archive.
    public String names[];      // File names to pack or extract.
    public boolean cut;
    public boolean showToolbar;
    public void addNames(String srcArcName,String baseDir,String[] fileNames,boolean ct)
      {
        this.srcArcName=srcArcName;
        srcArcDir=baseDir;
        // An empty selection is stored as null, so isEmpty() reports true.
        names=(fileNames.length!=0 ? fileNames:null);
        cut=ct;
      }
    public boolean isArcSource(){return srcArcName!=null;}
    public boolean isEmpty(){return names==null;}
    /**
     * The title lists up to four names. With six names it shows the first three, "... (2)" and the
     * last one, since 6 − 4 = 2 are hidden. An archive source adds the archive's name and indents
     * the entries by two spaces.
     */
    public String getPasteTitle()
      {
        String nm=(cut ? StrF.st(R.string.menu_mainctx_cut)+" & " : "")+StrF.st(R.string.menu_mainctx_paste);
        if(isEmpty())
          return nm;
        nm+="\n";
        String s="";
        if(srcArcName!=null)
          {
            s+="  ";
            nm+="\n"+PathF.pointToName(srcArcName);
          }
        // Names are reduced to their last path part for display.
        if(names.length<=4)
          for(String name:names)
            nm+="\n"+s+PathF.pointToName(name);
        else
          {
            for(int i=0;i<3;i++)
              nm+="\n"+s+PathF.pointToName(names[i]);
            nm+="\n"+s+String.format("... (%d)",names.length-4);
            nm+="\n"+s+PathF.pointToName(names[names.length-1]);
          }
        return nm;
      }
    public boolean paste(Activity hostActivity,String arcName,String dir)
      {
        if(isEmpty())
          return false;
        // srcArcName is null for items copied from folders, and arcName is null when pasting into
        // a folder; these two values decide the operation.
        if(srcArcName==null && arcName==null)
          startCopy(hostActivity,dir);
        else
          if(srcArcName==null)
            startCompress(hostActivity,arcName,dir);
          else
            {
              if(arcName!=null)
                {
                  Toast.makeText(App.ctx(),R.string.cannot_paste_arc_to_arc,Toast.LENGTH_LONG).show();
                  return false;
                }
              startExtract(hostActivity,dir);
            }
        return true;
      }
    public final void startExtract(Activity activity,String destDir)
      {
        RarJni.LibCmdData fileExtract=new RarJni.LibCmdData();
        GetExtrOptActivity.readSavedSettings(fileExtract);
        fileExtract.arcName=srcArcName;
        fileExtract.arcPath=srcArcDir;
        fileExtract.fileNames=names;
        fileExtract.destPath=destDir;
        fileExtract.overwriteMode=63;
        Intent cmdIntent=new Intent(activity,BackgroundCommand.class);
        cmdIntent.putExtra("cmdoptype", 2);
        cmdIntent.putExtra("cmddata", fileExtract);
        activity.startActivityForResult(cmdIntent,5);
      }
    public final void startCompress(Activity activity,String arcName,String destDir)
      {
        GetArcNameActivity.ArchivingOptions options=new GetArcNameActivity.ArchivingOptions();
        ProfilesAdd.loadDefaultProfile(options);
        RarJni.LibCmdData libCmdData=new RarJni.LibCmdData();
        libCmdData.fileNames=names;
        libCmdData.arcName=arcName;
        libCmdData.arcFormat=0;
        libCmdData.arcPath=destDir;
        libCmdData.compMethod=options.compMethod;
        // deleteFiles takes the cut flag. A cut selection is cleared once the command is built, so
        // it can be pasted only once.
        if(libCmdData.deleteFiles=cut)
            names=null;
        libCmdData.dictSize=options.dictSize;
        // A size of 0 means the format's default, which is given in MB and converted to bytes; a 4
        // MB default gives 4194304.
        if(libCmdData.dictSize==0)
          {
            GetArcAdvancedFragment.DictRange dr=new GetArcAdvancedFragment.DictRange();
            GetArcAdvancedFragment.getDictRange(dr, options.rar4); // Use the default dictionary size for the chosen format.
            libCmdData.dictSize=dr.defaultDictSizeMB*1024*1024;
          }
        libCmdData.recoverySize=options.recoverySize;
        libCmdData.testArchived=options.testArchived;
        libCmdData.blake2=options.blake2;
        Intent cmdIntent=new Intent(activity,BackgroundCommand.class);
        cmdIntent.putExtra("cmdoptype", 1);
        cmdIntent.putExtra("cmddata", libCmdData);
        activity.startActivityForResult(cmdIntent,4);
      }
    public final void startCopy(Activity activity,String dir)
      {
        RarJni.LibCmdData libCmdData=new RarJni.LibCmdData();
        libCmdData.fileNames=names;
        libCmdData.destPath=dir;
        // As in startCompress, a cut clears the selection after the move is handed off.
        if(libCmdData.deleteFiles=cut)
          names=null;
        Intent cmdIntent=new Intent(activity,BackgroundCommand.class);
        cmdIntent.putExtra("cmdoptype",8);
        cmdIntent.putExtra("cmddata", libCmdData);
        activity.startActivityForResult(cmdIntent,20);
      }
  }
