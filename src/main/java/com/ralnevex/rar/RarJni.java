/*
 * Declares the native entry points of the archive library and loads it once, when the class is
 * first used. Each native call takes a LibCmdData. That object carries the command's settings in
 * and is also the object the native side calls back for passwords, messages, progress, prompts,
 * file operations and cancellation checks. Most callbacks forward to hostFragment. Some return a
 * default or do nothing when it is null, while others dereference it directly and so need a host
 * set first. Only the settings go through the parcel; hostFragment and arcNameCount do not.
 */
package com.ralnevex.rar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Java side of the ralnevex_rar native library. JNI binds each native method by class, name and
 * signature, so renaming, moving or changing the parameters of one breaks linking at call time.
 */
public class RarJni
{
  static
  {
    // Runs before any native method of this class can be called; if the library cannot be loaded,
    // loadLibrary throws UnsatisfiedLinkError and class initialization fails.
    System.loadLibrary("ralnevex_rar");
  }

  public static final int JNI_PROGRESS_ADD=65;
  public static final int JNI_PROGRESS_PROCESS=80;
  public static final int JNI_PROGRESS_EXTRACT=69;

  /**
   * These three are not final, so unlike the progress constants above they can be reassigned at
   * run time.
   */
  public static int LIBARCOPEN_OPENERROR=1;
  public static int LIBARCOPEN_BADARC=2;
  public static int LIBARCOPEN_MAXERROR=10;

  public enum FMTGETITEM_CODE {FMTGETITEM_SUCCESS, FMTGETITEM_EOF, FMTGETITEM_BROKEN, FMTGETITEM_UNEXPEOF, FMTGETITEM_READERROR, FMTGETITEM_CANCEL};

  /**
   * Holds one command's settings and, while that command runs, receives the native library's
   * callbacks.
   */
  public static class LibCmdData implements Parcelable
  {
    /**
     * Not parcelled, so after a restore it is null until set again; while null, the guarded
     * callbacks return false, null or "C" or do nothing.
     */
    public BackgroundFragment hostFragment;
    /**
     * Counts UIEVENT_NEWARCHIVE events so that only the first one copies its name into the host's
     * cmdData.arcName; not parcelled, so it restarts at 0.
     */
    public int arcNameCount=0;

    // Command data passed to jni. It is Parcelable, so it can be saved and restored.
    public String command;
    public String [] fileNames;     // Array of file names to process.

    public int arcFormat;
    public boolean rar4;
    public String arcName;
    public String arcPath;
    public String destPath;

    public int compMethod;
    public int dictSize;
    public int recoverySize;
    public long volSize;
    public boolean volPause;
    public int recVolNumber;

    public char [] password;
    public boolean encryptHeaders;
    public boolean deleteFiles;
    public boolean solid;
    public boolean testArchived;

    public boolean separateArc;
    public boolean blake2;
    public boolean showTime;
    public boolean genArcName;
    public String generateMask;

    public int overwriteMode;
    public boolean keepBroken;
    public boolean noPath;
    public boolean arcToSubfolders;
    public boolean displayExtracted;

    public long freeMem;
    public int threads;

    public LibCmdData()
    {
      // The parcel constructor does not run this line; it takes threads from the parcel instead.
      threads=SystemF.getCpuNumber(); // By default use all CPU cores.
    }

    /**
     * Android rebuilds parcelled instances through this field, delegating to the private Parcel
     * constructor.
     */
    public static final Creator<LibCmdData> CREATOR = new Creator<LibCmdData>()
    {
      @Override
      public LibCmdData createFromParcel(Parcel in)
      {
        return new LibCmdData(in);
      }

      @Override
      public LibCmdData[] newArray(int size)
      {
        return new LibCmdData[size];
      }
    };

    // Restore data written by writeToParcel.
    private LibCmdData(Parcel in)
    {
      // Reads must follow exactly the order writeToParcel uses; one field out of place shifts
      // every later read. Booleans come back true only for the byte 1.
      command = in.readString();
      fileNames = in.createStringArray();

      arcFormat = in.readInt();
      rar4 = in.readByte() == 1;
      arcName = in.readString();
      arcPath = in.readString();
      destPath = in.readString();

      compMethod = in.readInt();
      dictSize = in.readInt();
      recoverySize = in.readInt();
      volSize = in.readLong();
      volPause = in.readByte() == 1;

      recVolNumber = in.readInt();

      // A null password written by writeCharArray comes back as null here.
      password = in.createCharArray();
      encryptHeaders = in.readByte() == 1;
      deleteFiles = in.readByte() == 1;
      solid = in.readByte() == 1;
      testArchived = in.readByte() == 1;

      separateArc = in.readByte() == 1;
      blake2 = in.readByte() == 1;
      showTime = in.readByte() == 1;
      genArcName = in.readByte() == 1;
      generateMask = in.readString();

      overwriteMode = in.readInt();
      keepBroken = in.readByte() == 1;
      noPath = in.readByte() == 1;
      arcToSubfolders = in.readByte() == 1;
      displayExtracted = in.readByte() == 1;

      freeMem = in.readLong();
        threads = in.readInt();
    }

    @Override
    public int describeContents()
    {
      // No file descriptors are written, so no content flags are reported.
      return 0;
    }


    // Save data to Parcel.
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      // The write order here is the parcel format; any new field needs a matching read at the same
      // position in the constructor. Booleans are written as the bytes 1 or 0.
      dest.writeString(command);
      dest.writeStringArray(fileNames);

      dest.writeInt(arcFormat);
      dest.writeByte(rar4 ? (byte)1 : (byte)0);
      dest.writeString(arcName);
      dest.writeString(arcPath);
      dest.writeString(destPath);

      dest.writeInt(compMethod);
      dest.writeInt(dictSize);
      dest.writeInt(recoverySize);
      dest.writeLong(volSize);
      dest.writeByte(volPause ? (byte)1 : (byte)0);

      dest.writeInt(recVolNumber);

      dest.writeCharArray(password);
      dest.writeByte(encryptHeaders ? (byte)1 : (byte)0);
      dest.writeByte(deleteFiles ? (byte)1 : (byte)0);
      dest.writeByte(solid ? (byte)1 : (byte)0);
      dest.writeByte(testArchived ? (byte)1 : (byte)0);

      dest.writeByte(separateArc ? (byte)1 : (byte)0);
      dest.writeByte(blake2 ? (byte)1 : (byte)0);
      dest.writeByte(showTime ? (byte)1 : (byte)0);
      dest.writeByte(genArcName ? (byte)1 : (byte)0);
      dest.writeString(generateMask);

      dest.writeInt(overwriteMode);
      dest.writeByte(keepBroken ? (byte)1 : (byte)0);
      dest.writeByte(noPath ? (byte)1 : (byte)0);
      dest.writeByte(arcToSubfolders ? (byte)1 : (byte)0);
      dest.writeByte(displayExtracted ? (byte)1 : (byte)0);

      dest.writeLong(freeMem);
        dest.writeInt(threads);
    }

    public boolean getPassword(int TypeID,String FileName,char [] GetPwd)
    {
      // TypeID is used as an index into Def.UIPASSWORD_TYPE.values(), so a value outside its
      // ordinals throws ArrayIndexOutOfBoundsException. With no host the answer is false.
      return hostFragment==null ? false : hostFragment.api.getPassword(Def.UIPASSWORD_TYPE.values()[TypeID],FileName,GetPwd);
    }

    public void addMessage(int MessageClass,String [] Args,int [] Flags)
    {
      // Checksum, encrypted-checksum and bad-password messages reset the shared PasswordCache
      // before the host check, so cached passwords are cleared even with no host.
      if (MessageClass == Messages.UIERROR_CHECKSUM.ordinal() ||
          MessageClass == Messages.UIERROR_CHECKSUMENC.ordinal() ||
          MessageClass == Messages.UIERROR_BADPSW.ordinal() ||
          MessageClass == Messages.UIWAIT_BADPSW.ordinal())
        PasswordCache.getInstance().reset();
      if (hostFragment==null)
        return;

      // The post-increment makes the test true only on the first call, e.g. count 0 sets arcName
      // and becomes 1, and later events only increment.
      if (MessageClass==Messages.UIEVENT_NEWARCHIVE.ordinal() && arcNameCount++ == 0)
        hostFragment.cmdData.arcName=Args[0];
      String str = Messages.getInstance().getMsgStr(MessageClass,Args,Flags);
      // A null text is dropped, except for UIERROR_INCERRCOUNT, which is forwarded with null.
      if (str != null || MessageClass==Messages.UIERROR_INCERRCOUNT.ordinal()) // Do not show empty messages if not INCERRCOUNT.
      {
        // Bands are tested from the highest ordinal down, so the declaration order of Messages
        // decides the routing. Classes from UIEVENT_FIRST up are events and classes from
        // UIWAIT_FIRST up are wait messages. For the rest, the last argument is true only below
        // UIMSG_FIRST and not for UIERROR_SYSERRMSG.
        if (MessageClass >= Messages.UIEVENT_FIRST.ordinal())
          hostFragment.api.eventMessage(MessageClass, str);
        else if (MessageClass >= Messages.UIWAIT_FIRST.ordinal())
          hostFragment.api.waitMessage(str);
        else
          hostFragment.api.addMessage(MessageClass, str, MessageClass!=Messages.UIERROR_SYSERRMSG.ordinal() && MessageClass < Messages.UIMSG_FIRST.ordinal());
      }
    }

    public void alarm()
    {
      SystemF.alarm();
    }

    public void totalProgress(int ProgressType,long Size,long Total)
    {
      if (hostFragment!=null)
        hostFragment.api.totalProgress(ProgressType,Size,Total);
    }

    public String askNextVolume(String NextName)
    {
      // Without a host the fixed answer "C" is returned and no prompt is shown.
      if (hostFragment==null)
        return "C";
      else
        return hostFragment.api.askNextVolume(NextName);
    }

    public String askCreateVolume(String NextName,long NextVolumeSize)
    {
      // Needs hostFragment set; with a null host this throws NullPointerException, and so do
      // askReplace, startFileAdd, startFileDelete, startArchiveTitle and benchmarkProgress.
      return hostFragment.api.askCreateVolume(NextName,NextVolumeSize);
    }

    public String askReplace(String Name,long FileSize,long FileTime,boolean ExtrDirFile)
    {
      return hostFragment.api.askReplace(Name,FileSize,FileTime,ExtrDirFile);
    }

    public void startFileAdd(String FileName,boolean WriteToArc,boolean Solid,boolean AnalyzeOnly)
    {
      int id;
      // AnalyzeOnly wins, then Solid, then WriteToArc; e.g. Solid true with AnalyzeOnly false
      // shows repacking whatever WriteToArc is.
      if (AnalyzeOnly)
        id = R.string.analyzing;
      else
        if (Solid)
          id = R.string.repacking;
        else
          id = WriteToArc ? R.string.updating : R.string.adding;
      hostFragment.api.startFileProcess(FileName,id);
    }

    public void startFileDelete(String FileName,boolean Solid,boolean Rename)
    {
      // Solid takes precedence over Rename.
      hostFragment.api.startFileProcess(FileName, Solid ? R.string.repacking : Rename ? R.string.copying : R.string.deleting);
    }

    public boolean startFileExtract(String FileName,boolean AllowSkip,boolean TestMode,boolean ExtrToPipe)
    {
      // ExtrToPipe takes precedence over TestMode, and the host's boolean is returned to the
      // native caller; without a host it is false.
      return hostFragment==null ? false : hostFragment.api.startFileProcess(FileName, ExtrToPipe ? R.string.skipping : TestMode ? R.string.testing : R.string.extracting);
    }

    public void startArchiveTitle(int CommandType,String ArcName)
    {
      hostFragment.api.startArchiveTitle(CommandType,ArcName);
    }

    public void benchmarkProgress(long Size,long CompSpeed,long DecompSpeed,boolean SaveAverage)
    {
      hostFragment.api.benchmarkProgress(Size,CompSpeed,DecompSpeed,SaveAverage);
    }

    public void debugLog(String Msg)
    {
      Log.v("rardebug",Msg);
    }

    public int createExFile(String fileName)
    {
      return ExFile.createExFile(fileName);
    }

    public int openExFile(String fileName,boolean write)
    {
      return ExFile.openExFile(fileName,write);
    }

    public boolean rename(String srcName,String destName)
    {
      return new ExFile(srcName).renameTo(new File(destName));
    }

    public boolean mkdir(String name)
    {
      return new ExFile(name).mkdir();
    }

    public boolean delete(String name)
    {
      return new ExFile(name).delete();
    }

    public boolean isAborted()
    {
      // A missing host counts as aborted, so native work sees cancellation once the host is gone.
      return hostFragment==null || hostFragment.isCancelled();
    }

    public void setAbort()
    {
      if (hostFragment!=null)
        hostFragment.cancel();
    }

    public String getMonthName(int month) // 0-Jan, 1-Feb, etc.
    {
      // month must be 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
      int data[]={R.string.month_jan,R.string.month_feb,R.string.month_mar,R.string.month_apr,
                  R.string.month_may,R.string.month_jun,R.string.month_jul,R.string.month_aug,
                  R.string.month_sep,R.string.month_oct,R.string.month_nov,R.string.month_dec};
      return StrF.st(data[month]);
    }

    public void fileNotify(String FileName, boolean NewFile) // For MediaScanner notification.
    {
      if (hostFragment!=null)
      {
        hostFragment.scanList.add(FileName);

        // Send scanner request if we have more than 100 items.
        if (hostFragment.scanList.size() > 100)
        {
          ScanMedia.scanMedia(hostFragment.scanList.toArray(new String[hostFragment.scanList.size()]));
          hostFragment.scanList = new ArrayList<String>();
        }
      }
    }

    public String[] readDir(String Folder)
    {
      return ExFile.readDir(Folder);
    }

    public byte[] wideToChar(String wcs,boolean oem)
    {
      // Both conversions use the host's charToWide and return null without a host; wideToChar
      // calls convertFromWide and charToWide calls convertToWide.
      return hostFragment==null ? null : hostFragment.charToWide.convertFromWide(wcs,oem);
    }

    public String charToWide(byte [] ba,boolean oem)
    {
      return hostFragment==null ? null : hostFragment.charToWide.convertToWide(ba, oem);
    }
  }

  /**
   * A holder of public fields only, passed to libArcClose.
   */
  public static class FmtArcInfo
  {
    public String arcType;
    public String hostOS;
    public String algoName;
    public int volumeNumber;
    public boolean comment;
    public boolean solid;
    public boolean volume;
    public int arcFormat;
    public int unpVer;
    public int sfxSize;
    public boolean encHeaders;
    public long recoverySize;
  }

  /**
   * The long returned here is the hArc handle that libArcGetItem and libArcClose take, so a caller
   * opens first, reads items with that handle, then closes it.
   */
  public native long libArcOpen(LibCmdData cmdData);
  public native int libArcGetItem(LibCmdData cmdData,long hArc,ListItem listItem); // Return FMTGETITEM_CODE values, not error codes.
  public native void libArcClose(LibCmdData cmdData,long hArc,FmtArcInfo arcInfo);

  public native void libExtract(LibCmdData cmdData);
  public native void libAdd(LibCmdData cmdData);
  public native void libDelete(LibCmdData cmdData);
  public native void libRename(LibCmdData cmdData);

  /**
   * Static, so these need neither an instance nor a LibCmdData.
   */
  public static native String libGetAllArcExt();
  public native String libGetComment(LibCmdData cmdData);

  public static native int libGetBuildYear();

  public native void libBenchmark(LibCmdData cmdData);
  public native void libRepair(LibCmdData cmdData);
};
