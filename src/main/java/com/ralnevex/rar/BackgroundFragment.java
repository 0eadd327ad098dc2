/*
 * Runs one archive or file command (add, extract, test, delete, list, repair, benchmark, copy,
 * rename or read comment) on an AsyncTask and hands the outcome back to the host activity.
 * onCreate reads the operation type and command data from the fragment arguments and starts the
 * task. doInBackground dispatches on opType to a task method that mostly calls into RarJni, while
 * api counters and the fields scanList, arcInfo, retCode and commentText collect results.
 * onPostExecute or onCancelled then runs a media scan, packs those results into an Intent and asks
 * the host to close. The host reference exists only between onAttach and onDetach, so the task's
 * UI callbacks check it first.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;

public class BackgroundFragment extends Fragment
{
  /**
   * The attached activity, cast to BackgroundCommand; null between onDetach and the next onAttach.
   */
  public BackgroundCommand  hostActivity;                
  public BackgroundAsyncTask
                  bckTask;                                  // background operation
  public BackgroundAPI
                  api;                                      // common command data and methods
  public CharToWide
                  charToWide;                               // convert character from archive codepage to Unicode
  public RarJni.LibCmdData
                  cmdData;                                  // common command data (archive name, file mask, password)
  public int      cancelCount;                              // number of times cancel was invoked
  public int      opType;                                   // type of command (add, extract, list, delete)
  public String   commentText;                              // contents of comment file
  public InfoArchive.ArcInfo
                  arcInfo;                                  // archive info collected by list operation
  public ArrayList<String>
                  scanList;                                 // list of file names which need media rescan
  public long     startTime;                                // command start time
  public float    timeSpent;
  public int      retCode;                                  // error code for command execution result
  public int      errCount;                                 // number of errors
  /**
   * Read in onPostExecute, where a test run only counts as a success when this list is empty.
   */
  public ArrayList<String> msgList;
  public ArrayList<Integer> msgCodes;                       // msg id's

  public boolean  benchRestart;                             // restart benchmark task after cancellation

  //--------------------------------------------------------------------------------------------------------------------------------
  public BackgroundFragment()
  {
    super();

    // Stays null until onCreate fills it from the arguments.
    cmdData=null;
    // api is built with this fragment so it can reach the shared fields; arcInfo and scanList are
    // created here so the result callbacks can use them even if a task added nothing.
    api=new BackgroundAPI(this);
    charToWide=new CharToWide();
    cancelCount=0;
    arcInfo=new InfoArchive.ArcInfo();
    scanList=new ArrayList<String>();
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void onAttach(Context ctx)         // Before onCreate()
  {
    super.onAttach(ctx);

    // Only an Activity context is taken; the cast throws ClassCastException if that activity does
    // not implement BackgroundCommand.
    if (ctx instanceof Activity)
      hostActivity=(BackgroundCommand)ctx;
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void onDetach()
  {
    super.onDetach();

    // After detach, the task's UI callbacks see null and skip their updates instead of touching a
    // destroyed activity.
    hostActivity=null;
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setRetainInstance(true);          // keep fragment and running task across activity recreation

    // The arguments must hold "cmdoptype" and "cmddata"; with no arguments bundle getArguments
    // returns null and this method throws.
    Bundle arg=getArguments();
    opType=arg.getInt("cmdoptype");
    cmdData=arg.getParcelable("cmddata");
    // Gives the command data a reference back to this fragment.
    cmdData.hostFragment=this;

    // Extract (2) gets the 'X' title and test (3) the 'T' title, so opType 3 shows 'T'; delete (4)
    // gets 'D' below.
    if (opType==2 || opType==3)
      api.startArchiveTitle(opType==2 ? 'X' : 'T', cmdData.arcName);

    if (opType==4)
      api.startArchiveTitle('D', cmdData.arcName);

    // Preset result code, sent as "rarx" in onPostExecute unless something replaces it, as
    // taskList does.
    retCode=7;
    startTask();
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void onActivityResult(int reqCode,int resultCode,Intent data)
  {
    super.onActivityResult(reqCode,resultCode,data);
    api.onActivityResult(reqCode,resultCode,data);
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void onDestroy()
  {
    // The wake lock is released before the fragment goes, then cancel runs; if the task has
    // already finished, that finishes the host.
    api.wakeLockRelease();
    super.onDestroy();
    cancel();
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  public final void startTask()
  {
    // startTime is reset on every start, including a benchmark restart, and feeds the 10 second
    // alarm check in onPostExecute.
    startTime=System.currentTimeMillis();
    // A fresh AsyncTask is needed each time because an AsyncTask instance can execute only once.
    bckTask=new BackgroundAsyncTask();
    bckTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  public boolean isRunning()
  {
    // All three checks return false before the first startTask, when bckTask is still null.
    return bckTask!=null && bckTask.getStatus()==AsyncTask.Status.RUNNING;
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  public boolean isDone()
  {
    return bckTask!=null && bckTask.getStatus()==AsyncTask.Status.FINISHED;
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  public boolean isCancelled()
  {
    return bckTask!=null && bckTask.isCancelled();
  }

  //--------------------------------------------------------------------------------------------------------------------------------
  public void cancel()
  {
    // Cancel works in two stages: the first call on a running task posts "C", asks for a soft
    // cancel that task loops notice via isCancelled, and raises cancelCount to 1; a second call
    // interrupts the thread and finishes the host. If the task is already done, the host is
    // finished at once.
    if (cancelCount>0 || isDone())
    {
      if (cancelCount>0)
        bckTask.cancel(true);

      hostActivity.finish();
    }
    else
    {
      api.postResult("C");

      bckTask.cancel(false);
      cancelCount++;
    }
  }

  public final void closeHost()
  {
    // Safe to call while detached; nothing happens then.
    if (hostActivity!= null)
      hostActivity.requestClose();
  }

  /**
   * Inner class, so it reads and writes the fragment's fields directly.
   */
  @SuppressLint("StaticFieldLeak")
  public class BackgroundAsyncTask extends AsyncTask<Void,Integer,Void>
  {
    //------------------------------------------------------------------------------------------------------------------------------
    private long dirSize(File dir)
    {
      // Once cancelled, every pending recursive call returns 0, so the sum stops growing quickly.
      if (isCancelled())
        return 0;

      long size=0;
      // An unreadable folder adds 0; for example a folder with files of 100 and 200 bytes and a
      // subfolder holding 50 bytes gives 350.
      File[] fl=dir.listFiles();  // Returns null if no rights to access folder.
      if (fl==null)
        return 0;

      for (File f:fl)
      {
        if (f.isFile())
          size+=f.length();
        else
          size+=dirSize(f);
      }
      return size;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskAdd()
    {
      RarJni rar=new RarJni();
      cmdData.command="A";
      cmdData.freeMem=SystemF.getFreeMem();

      // In separate mode each input item becomes its own archive, and group progress is measured
      // in input bytes.
      if (cmdData.separateArc)                // Separate archive for every item.
      {
        // The sizes are gathered in a first pass so groupTotalArcSize is complete before the first
        // archive starts.
        long sizeArr[]=new long[cmdData.fileNames.length];

        int i=0;
        for (String name:cmdData.fileNames)   // Scan all before we rewrite cmdData.fileNames.
        {
          long input;
          File file=new File(name);
          if (file.isDirectory())
            input=dirSize(file);
          else
            input=file.length();
          api.groupTotalArcSize+=input;
          sizeArr[i]=input;
          i++;
        }
        api.totalArcNumber=cmdData.fileNames.length;

        // Each new archive is placed in the folder of the original archive name.
        String arcFolder=PathF.addEndSlash(PathF.removeNameFromPath(cmdData.arcName));
        i=0;
        // The for-each keeps iterating the original array even though the loop body replaces
        // cmdData.fileNames with a one-item array.
        for (String name:cmdData.fileNames)
        {
          if (isCancelled()) break;
          cmdData.fileNames=new String[1];
          cmdData.fileNames[0]=name;
          // .rar is used only when arcFormat is 0; any other value gives .zip.
          String ext=cmdData.arcFormat==0 ? ".rar" : ".zip";
          cmdData.arcName=arcFolder+PathF.pointToName(name)+ext;
          api.curArcName=cmdData.arcName;

          rar.libAdd(cmdData);
          // Progress advances by the item's precomputed size after its archive is done; on cancel
          // the loop stops before the next item.
          api.groupProcessedArcSize+=sizeArr[i];

          i++;
        }
      }
      else
        rar.libAdd(cmdData);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskBenchmark()
    {
      new RarJni().libBenchmark(cmdData);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskDelete()
    {
      // An empty archive name means the names are plain files to delete from storage; otherwise
      // they are entries deleted inside the archive by the library.
      if (cmdData.arcName.isEmpty())
      {
        for (String fileName:cmdData.fileNames)
        {
          if (isCancelled()) break;
          CmdDelete.deleteItem(new ExFile(fileName),this,api);

          scanList.add(fileName);
          // The scan list is flushed once it reaches 1001 names so a long delete scans in batches.
          if (scanList.size() > 1000)
          {
            ScanMedia.scanMedia(scanList.toArray(new String[0]));
            scanList = new ArrayList<>();
          }
        }

        // Scans the remainder, including after a cancel break, then resets the list so
        // onPostExecute does not scan the same names again.
        ScanMedia.scanMedia(scanList.toArray(new String[0]));
        scanList=new ArrayList<>();
      }
      else
      {
        RarJni rar=new RarJni();
        cmdData.command="D";
        cmdData.freeMem=SystemF.getFreeMem();
        rar.libDelete(cmdData);
      }
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskExtract(boolean test)
    {
      RarJni rar=new RarJni();
      cmdData.command=test ? "T" : "X";
      // Saved so that per-archive subfolders do not pile up and so the caller gets the base
      // destination back.
      String saveDest=cmdData.destPath;

      String fileNames[];                                                 // If we extract one archive, place it to file list.
      // An empty archive name means fileNames lists the archives themselves; the mask is then set
      // to "*" so every entry of each archive is processed.
      if (cmdData.arcName.isEmpty())
      {
        fileNames=cmdData.fileNames;
        cmdData.fileNames=new String[1];
        cmdData.fileNames[0]="*";

        // Group byte totals are only kept when there are two or more archives.
        if (fileNames.length>1)            // total size of all archives for group progress
          for (String fileName:fileNames)
            api.groupTotalArcSize+=new File(fileName).length();

      }
      else
        fileNames=new String[]{cmdData.arcName};

      api.totalArcNumber=fileNames.length;
      for (String fileName:fileNames)
      {
        if (isCancelled()) break;

        api.startArchiveTitle(cmdData.command.charAt(0),fileName);
        api.curArcName=fileName;
        cmdData.arcName=fileName;

        // Unpack each of several archives to its own subfolder named after the archive.
        if (cmdData.arcToSubfolders && fileNames.length > 1)
        {
          // Builds base folder plus archive name, strips the extension, strips it again when the
          // rest ends in .tar, then cuts a trailing .part with digits, so backup.part1.rar ends as
          // folder backup.
          cmdData.destPath = PathF.addEndSlash(saveDest);
          cmdData.destPath += PathF.pointToName(fileName);
          cmdData.destPath = PathF.setExt(cmdData.destPath, null);
          if (cmdData.destPath.endsWith(".tar"))
            cmdData.destPath = PathF.setExt(cmdData.destPath, null);
          cmdData.destPath = cmdData.destPath.replaceFirst("\\.part\\d*$", "");
          cmdData.destPath=PathF.addEndSlash(cmdData.destPath);
        }

        cmdData.freeMem=SystemF.getFreeMem();
        rar.libExtract(cmdData);

        // For a group, progress moves by the archive's file size after each archive.
        if (fileNames.length>1)
        {
          api.groupProcessedArcSize+=new File(fileName).length();
          api.totalProgress(RarJni.JNI_PROGRESS_EXTRACT,0,0);
        }
      }
      // Restores the base folder, which the result Intent reports as "destpath".
      cmdData.destPath=saveDest;
    }
    //------------------------------------------------------------------------------------------------------------------------------
    private void taskList()
    {
      RarJni rar=new RarJni();
      retCode=0;
      // Return values from 0 through LIBARCOPEN_MAXERROR are error codes, anything else is an open
      // handle.
      long hArc=rar.libArcOpen(cmdData);

      if (hArc>=0 && hArc<=RarJni.LIBARCOPEN_MAXERROR)
      {
        // Open failure gives retCode 2; a bad archive gives 5 with an error message when the name
        // looks like an archive, or 6 with no message.
        retCode=2;
        if (hArc==RarJni.LIBARCOPEN_BADARC)
        {
          retCode=PathF.isArcName(cmdData.arcName) ? 5 : 6;  // Detected wrong archive extension.
          if (retCode==5)
            api.addMessage(-1,String.format(StrF.st(R.string.error_bad_archive),cmdData.arcName),true);
        }
        return;
      }

      ArrayList<ListItem> itemList=new ArrayList<>();
      boolean hasUnpSize=false;
      boolean hasPackSize=false;
      try
      {
        // Starts as CANCEL so the later checks still agree with retCode 4 if the loop is cancelled
        // before any item is fetched.
        RarJni.FMTGETITEM_CODE itemCode=RarJni.FMTGETITEM_CODE.FMTGETITEM_CANCEL;

        for (int i=0;;i++)
        {
          if (isCancelled())
          {
            // A cancelled listing returns no partial list.
            itemList.clear();
            retCode=4;
            break;
          }

          ListItem item=new ListItem();
          int code=rar.libArcGetItem(cmdData,hArc,item);
          // The native code's integer is used as an index into the enum's values, so both must
          // keep the same order.
          itemCode=RarJni.FMTGETITEM_CODE.values()[code];
          if (itemCode!=RarJni.FMTGETITEM_CODE.FMTGETITEM_SUCCESS)
            break;

          item.name=item.name.replace('\\','/');  // Arc utility may also produce various name separators in doc name.

          // Directories are only counted; their sizes are not added to the totals.
          if (item.dir)
          arcInfo.dirCount++;
          else
          {
            arcInfo.fileCount++;
            // One item of unknown size is enough to mark the whole total as unknown at the end.
            if (item.size==9223372034707292159L)       // unknown size
              hasUnpSize=true;

            if (item.packedSize==9223372034707292159L) // unknown size
              hasPackSize=true;

            arcInfo.unpSize+=item.size;
            arcInfo.packSize+=item.packedSize;
          }

          if (item.encrypted)
            arcInfo.encrypted=true;

          // Keeps the largest dictionary size of any item.
          if (item.dictSize>arcInfo.dictSize)
            arcInfo.dictSize=item.dictSize;

          itemList.add(item);

          // Fires for i equal to 0, 256, 512 and so on, showing the index of the item just read.
          if (i%256==0 && hostActivity!=null)           // Update text once per 256 files
          {
            final int fi=i;
            hostActivity.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                // Checked again because the host may detach before the posted Runnable runs.
                if (hostActivity==null) return;
                TextView percent=hostActivity.findViewById(R.id.bckcmd_percent);
                percent.setText(Integer.toString(fi));
              }
            });
          }
        }

        // Any other non-success code ends the listing without a message.
        if (itemCode==RarJni.FMTGETITEM_CODE.FMTGETITEM_CANCEL)
          retCode=4;

        if (itemCode==RarJni.FMTGETITEM_CODE.FMTGETITEM_BROKEN)
          api.addMessage(-1,String.format(StrF.st(R.string.error_arc_broken),cmdData.arcName),true);

        if (itemCode==RarJni.FMTGETITEM_CODE.FMTGETITEM_READERROR)
          api.addMessage(-1,String.format(StrF.st(R.string.error_file_read),cmdData.arcName),true);

        if (itemCode==RarJni.FMTGETITEM_CODE.FMTGETITEM_UNEXPEOF)
          api.addMessage(-1,StrF.st(R.string.error_unexp_eof),true);
      }
      catch(OutOfMemoryError ignored)             // if not enough memory to fill ArrayList.
      {
        // The list is dropped, retCode becomes 1, and the archive is still closed below.
        itemList.clear();
        System.gc();
        retCode=1;
      }

      // Unknown unpacked size keeps the marker value; unknown packed size falls back to the
      // archive's file length.
      if (hasUnpSize)
        arcInfo.unpSize=9223372034707292159L;

      if (hasPackSize)
        arcInfo.packSize=new File(cmdData.arcName).length();

      RarJni.FmtArcInfo fmtInfo=new RarJni.FmtArcInfo();
      // Closing the handle fills fmtInfo with format details, which are then copied into arcInfo.
      rar.libArcClose(cmdData,hArc,fmtInfo);

      // Now we add fmtInfo and arcInfo to total ArcInfo.
      arcInfo.arcFormat=cmdData.arcFormat;  // rar or zip
      arcInfo.rar4=cmdData.rar4;          // old or new rar format

      arcInfo.format=fmtInfo.arcType;
      arcInfo.algoName=fmtInfo.algoName;
      arcInfo.solid=fmtInfo.solid;
      arcInfo.volume=fmtInfo.volume;
      arcInfo.volumeNumber=fmtInfo.volumeNumber;
      arcInfo.sfxSize=fmtInfo.sfxSize;
      arcInfo.recoverySize=fmtInfo.recoverySize;
      arcInfo.encHeaders=fmtInfo.encHeaders;
      arcInfo.comment=fmtInfo.comment;
      arcInfo.hostOS=fmtInfo.hostOS;
      arcInfo.unpVer=fmtInfo.unpVer;

      // The item list reaches the caller through the application object, not the result Intent; it
      // is empty after a cancel or memory error.
      App.ctx().arcListResult=itemList;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskGetComment()
    {
      RarJni rar=new RarJni();
      // Sent back as "arccmt" only when not null.
      commentText=rar.libGetComment(cmdData);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskCopy()       { new TaskCopy(BackgroundFragment.this,cmdData,api).process(); }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskRename()
    {
      RarJni rar=new RarJni();
      cmdData.command="RN";
      rar.libRename(cmdData);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void taskRepair()
    {
      RarJni rar=new RarJni();
      cmdData.command="R";
      cmdData.freeMem=SystemF.getFreeMem();
      String fileNames[];

      // Each listed name is repaired as its own archive, with the mask "*" covering all entries.
      fileNames=cmdData.fileNames;
      cmdData.fileNames=new String[1];
      cmdData.fileNames[0]="*";

      for (String fileName:fileNames)
      {
        if (isCancelled()) break;
        cmdData.arcName=fileName;

        rar.libRepair(cmdData);
      }
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Void doInBackground(Void... unused)
    {
      // Every operation except benchmark (7) holds a wake lock while it runs.
      if (opType!=7)
        api.wakeLockAcquire();

      // An unknown opType runs nothing, and the result is still posted with the preset retCode 7.
      switch(opType)
      {
        case 1:
            taskAdd();
            break;
        case 2:
        case 3:
            taskExtract(opType==3);
            break;
        case 4:
            taskDelete();
            break;
        case 5:
            taskList();
            break;
        case 6:
            taskRepair();
            break;
        case 7:
            taskBenchmark();
            break;

        case 8:
            taskCopy();
            break;

        case 9:
            taskRename();
            break;
        case 10:
            taskGetComment();
            break;
      }

      api.wakeLockRelease();

      return null;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onProgressUpdate(Integer... progress)
    {
      // Runs on the UI thread and passes on only the first value.
      if (hostActivity!=null)
        hostActivity.onProgressUpdate(progress[0]);
    }

    public void totalProgress(int percent)
    {
      // Lets code on the worker thread report progress.
      publishProgress(percent);    // Public wrapper for protected publishProgress.
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCancelled()
    {
      // Benchmark restart: the flag is cleared before restarting, so one request gives one
      // restart.
      if (opType==7 && benchRestart)
      {
        benchRestart=false;
        startTask();
      }
      else
      {
        // Runs the scan and sets a cancelled result, still naming the destination folder when it
        // exists on disk.
        ScanMedia.scanMedia(scanList.toArray(new String[0]));

        Intent data=new Intent();
        String fileName;

        fileName=cmdData.destPath;
        if (fileName!=null && new File(fileName).exists())
        {
          data.putExtra("destpath",cmdData.destPath);
          data.putExtra("dispextr",cmdData.displayExtracted);
        }

        // For copy (8), the first scanned name is passed as "fname".
        if (opType==8 && scanList.size()>0)
          data.putExtra("fname",scanList.get(0));
        
        if (hostActivity!=null)
          hostActivity.setResult(Activity.RESULT_CANCELED,data);

        closeHost();
      }
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onPostExecute(Void unused)
    {
      // Runs on the UI thread after doInBackground ends without a cancel; a run of, say, 12000 ms
      // passes the 10000 ms limit and raises the alarm.
      long dTime=System.currentTimeMillis()-startTime;
      if (dTime>10000)                                  // 10 sec
        SystemF.alarm();

      // Runs even when the host has detached.
      ScanMedia.scanMedia(scanList.toArray(new String[0]));     // Before we return result to caller.

      if (hostActivity==null)
        return;

      hostActivity.notifyComplete();

      // A test (3) with no messages, no errors and at least one archive processed is shown as a
      // success instead of returning a result Intent.
      if (opType==3 && msgList.isEmpty() && errCount==0 && api.totalArcProcessed>0)
        hostActivity.reportTestSuccess(false);
      else
      {
        Intent data=new Intent();
        String fileName;

        fileName=cmdData.arcName;
        // Each path is reported only if it still exists, so a failed add that left no archive
        // sends no "arcname".
        if (fileName!=null && new ExFile(fileName).exists())
          data.putExtra("arcname",cmdData.arcName);

        fileName=cmdData.destPath;
        if (fileName!=null && new ExFile(fileName).exists())
        {
          data.putExtra("destpath",cmdData.destPath);
          data.putExtra("dispextr",cmdData.displayExtracted);

          if (api.firstExtracted!=null)
            data.putExtra("gotoname",api.firstExtracted);          // Specifies which item to highlight.
        }

        if (opType==8 && scanList.size()>0)
          data.putExtra("fname",scanList.get(0));

        // A listing also returns format flags and the collected arcInfo.
        if (opType==5)
        {
          data.putExtra("arcfmt",cmdData.arcFormat);
          data.putExtra("rar4",cmdData.rar4);
          data.putExtra("arcinfo",arcInfo);
        }

        if (opType==10 && commentText!=null)
          data.putExtra("arccmt",commentText);

        // Always set, so the caller gets a code even when no other extra is present.
        data.putExtra("rarx",retCode);
        hostActivity.setResult(Activity.RESULT_OK,data);

        closeHost();
      }
    }
  }
}
