// Stand-in for the native archive library libralnevex_rar: ralnevex_rar.c forwards each RarJni native to a static method here.
package rarlib;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.MainHeader;
import com.ralnevex.rar.Def;
import com.ralnevex.rar.ListItem;
import com.ralnevex.rar.Messages;
import com.ralnevex.rar.RarJni;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.SplitOutputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.io.input.CountingInputStream;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * One instance per call. arcFormat: 0 RAR, 1 ZIP, 2 7Z, 3 TAR (also compressed), 4 single GZ/BZ2/XZ stream.
 * Only ZIP is written; other formats are read only.
 */
public class RarLib
{
  static final long UNKNOWN=9223372034707292159L;
  static final HashMap<Long,RarLib> handles=new HashMap<>();
  static long lastHandle=RarJni.LIBARCOPEN_MAXERROR;

  interface Data { void to(OutputStream o) throws Exception; }
  interface Visitor { boolean visit(ListItem li,Data data) throws Exception; }
  interface Command { void run(RarLib lib) throws Exception; }

  final RarJni.LibCmdData cmdData;
  final RarJni.FmtArcInfo arcInfo=new RarJni.FmtArcInfo();
  String arc,compressor;
  File file,tmpDir;
  int fmt=-1,nextItem,progressType;
  boolean rar4,tar,broken,skipSolid,pwAsked;
  char[] pw;
  long done,total;
  ArrayList<ListItem> items;
  CountingInputStream raw;
  ArrayList<Closeable> fds=new ArrayList<>();

  RarLib(RarJni.LibCmdData cmdData)
  {
    this.cmdData=cmdData;
    arc=cmdData.arcName;
    pw=trim(cmdData.password);
    arcInfo.hostOS=arcInfo.algoName="";
  }

  //------------------------------------------------------------------------------------------------------------------------------
  public static long arcOpen(RarJni jni,RarJni.LibCmdData cmdData)
  {
    RarLib lib=new RarLib(cmdData);
    int err=lib.detect();
    if (err==0)
      err=lib.list();
    lib.closeFds();
    if (lib.fmt>=0)
    {
      cmdData.arcFormat=lib.fmt;
      cmdData.rar4=lib.rar4;
    }
    if (err!=0)
      return err;
    synchronized (handles)
    {
      handles.put(++lastHandle,lib);
      return lastHandle;
    }
  }

  public static int arcGetItem(RarJni jni,RarJni.LibCmdData cmdData,long handle,ListItem li)
  {
    RarLib lib;
    synchronized (handles) { lib=handles.get(handle); }
    if (lib==null)
      return RarJni.FMTGETITEM_CODE.FMTGETITEM_READERROR.ordinal();
    if (lib.nextItem>=lib.items.size())
      return (lib.broken ? RarJni.FMTGETITEM_CODE.FMTGETITEM_BROKEN : RarJni.FMTGETITEM_CODE.FMTGETITEM_EOF).ordinal();
    copyFields(lib.items.get(lib.nextItem++),li);
    return RarJni.FMTGETITEM_CODE.FMTGETITEM_SUCCESS.ordinal();
  }

  public static void arcClose(RarJni jni,RarJni.LibCmdData cmdData,long handle,RarJni.FmtArcInfo info)
  {
    RarLib lib;
    synchronized (handles) { lib=handles.remove(handle); }
    if (lib==null || info==null)
      return;
    lib.arcInfo.arcFormat=lib.fmt;
    lib.arcInfo.arcType=lib.fmt==0 ? "RAR4" : lib.fmt==1 ? "ZIP" : lib.fmt==2 ? "7Z" :
                  lib.tar ? (lib.compressor==null ? "TAR" : "TAR."+lib.compressor.toUpperCase()) : lib.compressor.toUpperCase();
    copyFields(lib.arcInfo,info);
  }

  static void copyFields(Object from,Object to)
  {
    try
    {
      for (Field field:from.getClass().getFields())
        field.set(to,field.get(from));
    }
    catch (IllegalAccessException ignored)
    {
    }
  }

  public static void extract(RarJni jni,RarJni.LibCmdData cmdData) { new RarLib(cmdData).run(RarLib::extract); }
  public static void add(RarJni jni,RarJni.LibCmdData cmdData) { new RarLib(cmdData).run(RarLib::add); }
  public static void delete(RarJni jni,RarJni.LibCmdData cmdData) { new RarLib(cmdData).run(RarLib::delete); }
  public static void rename(RarJni jni,RarJni.LibCmdData cmdData) { new RarLib(cmdData).run(RarLib::rename); }
  public static void repair(RarJni jni,RarJni.LibCmdData cmdData) { new RarLib(cmdData).run(RarLib::repair); }
  public static void benchmark(RarJni jni,RarJni.LibCmdData cmdData) { new RarLib(cmdData).run(RarLib::bench); }

  public static String getComment(RarJni jni,RarJni.LibCmdData cmdData)
  {
    RarLib lib=new RarLib(cmdData);
    try (ZipFile zip=lib.detect()==0 && lib.fmt==1 ? new ZipFile(lib.file) : null)
    {
      return zip==null ? null : zip.getComment();
    }
    catch (IOException e)
    {
      return null;
    }
    finally
    {
      lib.closeFds();
    }
  }

  public static String getAllArcExt()
  {
    return "rar zip 7z tar gz tgz bz2 tbz2 xz txz";
  }

  public static int getBuildYear()
  {
    return 2025;
  }

  //------------------------------------------------------------------------------------------------------------------------------
  void run(Command command)
  {
    try
    {
      command.run(this);
    }
    catch (Exception e)
    {
      if (!cmdData.isAborted())
        msg(Messages.UIERROR_GENERALERRMSG,String.valueOf(e.getMessage()));
    }
    finally
    {
      closeFds();
      FileUtils.deleteQuietly(tmpDir);
    }
  }

  // Sets file and fmt. Returns 0, LIBARCOPEN_OPENERROR or LIBARCOPEN_BADARC.
  int detect()
  {
    byte[] head=new byte[12];
    try
    {
      file=arcFile(arc);
      if (file==null)
      {
        msg(Messages.UIERROR_FILEOPEN,arc,arc);
        return RarJni.LIBARCOPEN_OPENERROR;
      }
      int length;
      try (InputStream in=new FileInputStream(file)) { length=in.readNBytes(head,0,head.length); }
      String magic=new String(head,0,length,StandardCharsets.ISO_8859_1);
      if (magic.startsWith("Rar!\u001a\u0007"))
      {
        fmt=0;
        rar4=head[6]==0;
      }
      else if (magic.startsWith("PK") || arc.toLowerCase().endsWith(".zip"))
        fmt=1;
      else if (magic.startsWith("7z\u00bc\u00af\u0027\u001c"))
        fmt=2;
      else
        stream().close();
    }
    catch (Exception e)
    {
      return fmt<0 && file!=null ? RarJni.LIBARCOPEN_BADARC : RarJni.LIBARCOPEN_OPENERROR;
    }
    if (fmt==0 && !rar4)                        // junrar reads RAR 1.5-4.x only.
    {
      msg(Messages.UIERROR_NOTSUPPORTED,arc,arc);
      return RarJni.LIBARCOPEN_OPENERROR;
    }
    arcInfo.encHeaders=fmt==0 && (head[10] & 0x80)!=0;
    return 0;
  }

  // Reads all entries into items.
  int list()
  {
    items=new ArrayList<>();
    if (arcInfo.encHeaders && !askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE,arc))
      return RarJni.LIBARCOPEN_OPENERROR;
    try
    {
      walk((li,data) -> items.add(li));
    }
    catch (PasswordRequiredException e)         // 7z with encrypted headers.
    {
      arcInfo.encHeaders=true;
      return askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE,arc) ? list() : RarJni.LIBARCOPEN_OPENERROR;
    }
    catch (Exception e)
    {
      if (arcInfo.encHeaders)
      {
        msg(Messages.UIERROR_BADPSW,arc);
        return RarJni.LIBARCOPEN_OPENERROR;
      }
      if (items.isEmpty())
        return RarJni.LIBARCOPEN_BADARC;
      broken=true;
    }
    return 0;
  }

  // A command's detect or list result: true if 0; a file that is no archive is reported.
  boolean opened(int err)
  {
    if (err==RarJni.LIBARCOPEN_BADARC)
      msg(Messages.UIERROR_BADARCHIVE,arc);
    return err==0;
  }

  // Calls visitor for every entry in archive order; data writes the entry's contents, checking its checksum.
  void walk(Visitor visitor) throws Exception
  {
    if (fmt==1)
      try (ZipFile zip=new ZipFile(file,pw))
      {
        arcInfo.volume=zip.isSplitArchive();
        arcInfo.comment=zip.getComment()!=null && !zip.getComment().isEmpty();
        for (FileHeader header:zip.getFileHeaders())
        {
          boolean deflate=(header.getAesExtraDataRecord()!=null ? header.getAesExtraDataRecord().getCompressionMethod() : header.getCompressionMethod())==CompressionMethod.DEFLATE;
          int ver=header.getVersionNeededToExtract();
          arcInfo.unpVer=Math.max(arcInfo.unpVer,ver/10*256+ver%10);
          arcInfo.algoName=deflate ? "Deflate" : arcInfo.algoName;
          if (!visitor.visit(item(zipName(header),header.isDirectory(),header.getUncompressedSize(),header.getCompressedSize(),
                            header.getLastModifiedTimeEpoch(),header.isEncrypted(),deflate ? 32 : 0),o -> copy(zip.getInputStream(header),o)))
            break;
        }
      }
    else if (fmt==0)
      try (Archive rar=new Archive(file,pw==null ? null : new String(pw)))
      {
        MainHeader mainHeader=rar.getMainHeader();
        arcInfo.solid=mainHeader.isSolid();
        arcInfo.volume=mainHeader.isMultiVolume();
        arcInfo.comment=mainHeader.hasArchCmt();
        arcInfo.recoverySize=mainHeader.isProtected() ? -1 : 0;
        for (com.github.junrar.rarfile.FileHeader header:rar.getFileHeaders())
        {
          arcInfo.unpVer=Math.max(arcInfo.unpVer,header.getUnpVersion()/10*256+header.getUnpVersion()%10);
          boolean[] used={false};
          if (!visitor.visit(item(header.getFileName().replace('\\','/'),header.isDirectory(),header.getFullUnpackSize(),header.getFullPackSize(),
                            header.getMTime()==null ? 0 : header.getMTime().getTime(),header.isEncrypted(),header.isDirectory() ? 0 : 64<<(header.getFlags()>>5 & 7)),
                       o -> {
                         used[0]=true;
                         rar.extractFile(header,o);
                         done+=header.getFullUnpackSize();
                         progress();
                       }))
            break;
          if (!used[0] && skipSolid && arcInfo.solid && !header.isDirectory())   // Solid data must be unpacked in order.
            rar.extractFile(header,OutputStream.nullOutputStream());
        }
      }
    else if (fmt==2)
      try (SevenZFile sevenZ=SevenZFile.builder().setFile(file).setPassword(pw).get())
      {
        InputStream in=new InputStream()
        {
          public int read() throws IOException { return sevenZ.read(); }
          public int read(byte[] b,int off,int len) throws IOException { return sevenZ.read(b,off,len); }
        };
        for (SevenZArchiveEntry entry;(entry=sevenZ.getNextEntry())!=null;)
        {
          boolean enc=false;
          if (entry.getContentMethods()!=null)
            for (SevenZMethodConfiguration method:entry.getContentMethods())
              enc|=method.getMethod()==SevenZMethod.AES256SHA256;
          if (!visitor.visit(item(entry.getName(),entry.isDirectory(),entry.getSize(),UNKNOWN,
                            entry.getHasLastModifiedDate() ? entry.getLastModifiedDate().getTime() : 0,enc,0),o -> copy(in,o)))
            break;
        }
      }
    else
      try (InputStream in=stream())
      {
        if (!tar)
        {
          String entryName=name(arc);
          entryName=entryName.lastIndexOf('.')>0 ? entryName.substring(0,entryName.lastIndexOf('.')) : entryName;
          visitor.visit(item(entryName,false,UNKNOWN,file.length(),file.lastModified(),false,0),o -> copy(in,o));
          return;
        }
        TarArchiveInputStream tarIn=new TarArchiveInputStream(in);
        for (TarArchiveEntry entry;(entry=tarIn.getNextEntry())!=null;)
          if (!visitor.visit(item(entry.getName(),entry.isDirectory(),entry.getSize(),compressor==null ? entry.getSize() : UNKNOWN,entry.getModTime().getTime(),false,0),
                       o -> copy(CloseShieldInputStream.wrap(tarIn),o)))
            break;
      }
  }

  // The decompressed stream of a tar or single compressed file; on first use finds compressor, tar and fmt.
  InputStream stream() throws Exception
  {
    raw=new CountingInputStream(new FileInputStream(file));
    InputStream in=new BufferedInputStream(raw);
    try
    {
      if (fmt<0)
        try { compressor=CompressorStreamFactory.detect(in); } catch (CompressorException e) { compressor=null; }
      if (compressor!=null && !compressor.matches("gz|bzip2|xz"))
        compressor=null;
      if (compressor!=null)
        in=new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(compressor,in));
      if (fmt<0)
      {
        try { tar="tar".equals(ArchiveStreamFactory.detect(in)); } catch (ArchiveException e) { tar=false; }
        if (!tar && compressor==null)
          throw new IOException("not an archive");
        fmt=tar ? 3 : 4;
      }
      return in;
    }
    catch (Exception e)
    {
      in.close();
      throw e;
    }
  }

  String zipName(FileHeader header)             // Names not flagged UTF-8 are in the OEM code page, read as Cp437.
  {
    String fileName=header.getFileName();
    if (!header.isFileNameUTF8Encoded() && !fileName.chars().allMatch(c -> c<128))
    {
      String wide=cmdData.charToWide(fileName.getBytes(Charset.forName("Cp437")),true);
      if (wide!=null)
        fileName=wide;
    }
    return fileName;
  }

  //------------------------------------------------------------------------------------------------------------------------------
  void extract() throws Exception
  {
    boolean test=cmdData.command.startsWith("T");
    if (!opened(detect()) || fmt<3 && !opened(list()) || !volumes())
      return;
    progressType=RarJni.JNI_PROGRESS_EXTRACT;
    if (items!=null)
      for (ListItem li:items)
        if (!li.dir && selected(li.name))
        {
          total+=li.size==UNKNOWN ? 0 : li.size;
          if (li.encrypted && !askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_FILE,li.name))
            return;
        }
    String dst=cmdData.destPath==null || cmdData.destPath.isEmpty() ? "" : cmdData.destPath.replaceAll("/+$","")+"/";
    if (!test && !dst.isEmpty())
      mkdirs(dst.substring(0,dst.length()-1));
    skipSolid=true;
    int[] count={0};
    walk((li,data) -> {
      if (!selected(li.name))
        return true;
      if (cmdData.isAborted() || !cmdData.startFileExtract(li.name,true,test,false))
        return false;
      count[0]++;
      String rel=outName(li),dest=dst+rel;
      if (rel==null || li.dir)
      {
        if (rel!=null && !test)
          mkdirs(dest);
        return true;
      }
      if (!test)
      {
        dest=replace(dest,li);
        if (dest==null || dest.isEmpty())
          return dest==null;
        mkdirs(parent(dest));
      }
      OutputStream o;
      try
      {
        o=test ? OutputStream.nullOutputStream() : create(dest);
      }
      catch (Exception e)
      {
        msg(Messages.UIERROR_FILECREATE,arc,dest);
        return true;
      }
      try (OutputStream out=o)
      {
        data.to(out);
      }
      catch (Exception e)
      {
        if (cmdData.isAborted())
          return false;
        fail(e,li);
        if (!test && !cmdData.keepBroken)
          cmdData.delete(dest);
        return true;
      }
      if (!test)
      {
        new File(dest).setLastModified(li.mtime);
        cmdData.fileNotify(dest,true);
      }
      return true;
    });
    if (count[0]==0 && !cmdData.isAborted())
      msg(Messages.UIERROR_NOFILESTOEXTRACT);
  }

  // Asks for each volume of a split ZIP that is missing beside it; the answers are linked under the expected names in a temp
  // folder, beside a copy of file (zip4j looks for volumes beside its real path). False if the user cancels.
  boolean volumes() throws Exception
  {
    if (fmt!=1 || !arcInfo.volume)              // list() has read whether the ZIP is split.
      return true;
    List<File> vols;
    try (ZipFile zip=new ZipFile(file)) { vols=zip.getSplitZipFiles(); }
    File[] src=new File[vols.size()];
    boolean moved=false;
    for (int i=0;i<src.length;i++)
      for (src[i]=vols.get(i);!src[i].exists();moved=true)
      {
        String answer=cmdData.askNextVolume(vols.get(i).getPath());
        if (!answer.startsWith("Y"))
          return false;
        src[i]=new File(answer.substring(1));
      }
    if (moved)
    {
      Files.copy(file.toPath(),(file=temp(file.getName())).toPath());
      for (int i=0;i<src.length-1;i++)
        Files.createSymbolicLink(new File(tmpDir,vols.get(i).getName()).toPath(),src[i].getAbsoluteFile().toPath());
    }
    return true;
  }

  void fail(Exception e,ListItem li)
  {
    ZipException.Type type=e instanceof ZipException ? ((ZipException)e).getType() : null;
    if (type==ZipException.Type.WRONG_PASSWORD)
      msg(Messages.UIERROR_BADPSW,li.name);
    else if (type==ZipException.Type.UNKNOWN_COMPRESSION_METHOD || type==ZipException.Type.UNSUPPORTED_ENCRYPTION)
      msg(Messages.UIERROR_UNKNOWNMETHOD,arc,li.name);
    else
      msg(li.encrypted ? Messages.UIERROR_CHECKSUMENC : Messages.UIERROR_CHECKSUM,arc,li.name);
  }

  // The name to write, null to skip, "" to cancel.
  String replace(String dest,ListItem li)
  {
    for (File f=new File(dest);f.exists();f=new File(dest))
    {
      String answer=cmdData.overwriteMode==89 ? "Y" : cmdData.overwriteMode==78 ? "N" : cmdData.askReplace(dest,li.size,li.mtime/1000,false);
      if (answer.equals("Y") || answer.equals("AY"))
        return dest;
      if (answer.equals("N") || answer.equals("AN"))
        return null;
      if (answer.equals("C"))
        return "";
      if (answer.equals("AR"))
      {
        int dot=extPos(dest);
        for (int i=1;f.exists();i++)
          f=new File(dest.substring(0,dot)+"("+i+")"+dest.substring(dot));
        return f.getPath();
      }
      dest=answer.startsWith("R/") ? answer.substring(1) : parent(dest)+"/"+answer.substring(1);
    }
    return dest;
  }

  //------------------------------------------------------------------------------------------------------------------------------
  void add() throws Exception
  {
    if (cmdData.genArcName)
      arc=genName(arc,cmdData.generateMask);
    boolean update=new File(arc).exists();
    ZipFile zip=update ? modify() : null;
    if (update && zip==null)
      return;
    if (!update && cmdData.arcFormat!=1)        // No served package writes RAR.
    {
      msg(Messages.UIERROR_NOTSUPPORTED,arc,arc);
      return;
    }
    cmdData.startArchiveTitle(update ? 'U' : 'A',arc);
    ArrayList<String[]> src=new ArrayList<>();
    String base=strip(cmdData.arcPath).isEmpty() ? "" : strip(cmdData.arcPath)+"/";
    for (String fileName:cmdData.fileNames)
      if (fileName.endsWith("/*"))
        for (String child:list(fileName.substring(0,fileName.length()-2)))
          scan(fileName.substring(0,fileName.length()-1)+child,base+child,src);
      else
        scan(fileName,base+name(fileName),src);
    if (src.isEmpty())
    {
      msg(Messages.UIERROR_NOFILESTOADD);
      return;
    }
    ZipParameters params=new ZipParameters();
    CompressionLevel[] level={CompressionLevel.FASTEST,CompressionLevel.FASTEST,CompressionLevel.FAST,
                              CompressionLevel.NORMAL,CompressionLevel.MAXIMUM,CompressionLevel.ULTRA};
    params.setCompressionMethod(cmdData.compMethod==0 ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
    params.setCompressionLevel(level[Math.max(0,Math.min(5,cmdData.compMethod))]);
    if (pw!=null)
    {
      params.setEncryptFiles(true);
      params.setEncryptionMethod(EncryptionMethod.AES);
      params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
    }
    File tmp=update ? zip.getFile() : temp(name(arc));
    ZipOutputStream zos=update ? null : new ZipOutputStream(cmdData.volSize>0 ? new SplitOutputStream(tmp,Math.max(65536,cmdData.volSize)) : new FileOutputStream(tmp),pw);
    progressType=RarJni.JNI_PROGRESS_ADD;
    boolean ok=true;
    for (String[] entry:src)
    {
      if (cmdData.isAborted())
        break;
      cmdData.startFileAdd(entry[0],update,false,false);
      File source=new File(entry[0]);
      boolean dir=entry[1].endsWith("/");
      ZipParameters entryParams=new ZipParameters(params);
      entryParams.setFileNameInZip(entry[1]);
      entryParams.setEntrySize(dir ? 0 : source.length());
      if (source.lastModified()>0)
        entryParams.setLastModifiedFileTime(source.lastModified());
      InputStream in;
      try
      {
        in=dir ? InputStream.nullInputStream() : input(entry[0]);
      }
      catch (Exception e)
      {
        msg(Messages.UIERROR_FILEOPEN,arc,entry[0]);
        ok=false;
        continue;
      }
      if (zos!=null)
      {
        zos.putNextEntry(entryParams);
        copy(in,zos);
        zos.closeEntry();
      }
      else
        try (in)
        {
          zip.addStream(in,entryParams);
          done+=dir ? 0 : source.length();
          progress();
        }
    }
    if (zos!=null)
      zos.close();
    else
      zip.close();
    if (cmdData.isAborted())
      return;
    if (cmdData.testArchived && !testZip(tmp))
      ok=false;
    File[] vols=tmpDir.listFiles();             // Split volumes name.z01, name.z02... sort before name.zip.
    Arrays.sort(vols);
    for (int i=0;i<vols.length;i++)
    {
      String dest=parent(arc)+"/"+vols[i].getName();
      if (i>0 && cmdData.volPause && cmdData.askCreateVolume(dest,vols[i].length()).startsWith("C") || !publish(vols[i],dest))
        return;
    }
    msg(Messages.UIEVENT_NEWARCHIVE,arc);
    if (cmdData.deleteFiles && ok)
      for (int i=src.size()-1;i>=0;i--)
        cmdData.delete(src.get(i)[0]);
  }

  // Puts the current date and time, written by the mask, before the archive's extension: yyyy year, mm month (minutes
  // after hh), dd day, hh hour, ss seconds; other characters are kept.
  static String genName(String arc,String mask)
  {
    Calendar now=Calendar.getInstance();
    StringBuilder sb=new StringBuilder();
    boolean hour=false;
    for (int i=0;i<mask.length();i++)
    {
      int field=mask.startsWith("yyyy",i) ? Calendar.YEAR : mask.startsWith("mm",i) ? (hour ? Calendar.MINUTE : Calendar.MONTH) :
            mask.startsWith("dd",i) ? Calendar.DAY_OF_MONTH : mask.startsWith("hh",i) ? Calendar.HOUR_OF_DAY :
            mask.startsWith("ss",i) ? Calendar.SECOND : -1;
      hour|=field==Calendar.HOUR_OF_DAY;
      if (field<0)
        sb.append(mask.charAt(i));
      else
      {
        int width=field==Calendar.YEAR ? 4 : 2;
        sb.append(String.format(Locale.ROOT,"%0"+width+"d",now.get(field)+(field==Calendar.MONTH ? 1 : 0)));
        i+=width-1;
      }
    }
    int dot=extPos(arc);
    return arc.substring(0,dot)+sb+arc.substring(dot);
  }

  void scan(String path,String zipName,ArrayList<String[]> src)
  {
    if (path.equals(arc))
      return;
    File f=new File(path);
    boolean dir=f.isDirectory();
    src.add(new String[]{path,dir ? zipName+"/" : zipName});
    if (dir)
      for (String child:list(path))
        scan(path+"/"+child,zipName+"/"+child,src);
    else
      total+=f.length();
  }

  String[] list(String dir)
  {
    String[] names=new File(dir).list();
    if (names==null)
      names=cmdData.readDir(dir);
    return names==null ? new String[0] : names;
  }

  boolean testZip(File zip) throws Exception
  {
    RarLib test=new RarLib(cmdData);
    test.file=zip;
    test.fmt=1;
    int[] bad={0};
    test.walk((li,data) -> {
      try
      {
        if (!li.dir)
          data.to(OutputStream.nullOutputStream());
      }
      catch (Exception e)
      {
        test.fail(e,li);
        bad[0]++;
      }
      return true;
    });
    return bad[0]==0;
  }

  //------------------------------------------------------------------------------------------------------------------------------
  // Opens a copy of the ZIP archive for add, delete and rename, or reports why it cannot be changed.
  ZipFile modify() throws Exception
  {
    if (!opened(detect()))
      return null;
    if (fmt!=1)
    {
      msg(Messages.UIERROR_NOTSUPPORTED,arc,arc);
      return null;
    }
    File tmp=temp(name(arc));
    Files.copy(file.toPath(),tmp.toPath());
    ZipFile zip=new ZipFile(tmp,pw);
    if (!zip.isSplitArchive())
      return zip;
    msg(Messages.UIERROR_MODIFYVOLUME,arc);
    zip.close();
    return null;
  }

  void delete() throws Exception
  {
    ZipFile zip=modify();
    if (zip==null)
      return;
    ArrayList<String> del=new ArrayList<>();
    for (FileHeader header:zip.getFileHeaders())
      if (selected(zipName(header)))
      {
        cmdData.startFileDelete(zipName(header),false,false);
        del.add(header.getFileName());
      }
    if (del.isEmpty())
      msg(Messages.UIERROR_NOFILESTODELETE);
    else
      zip.removeFiles(del);
    zip.close();
    if (!del.isEmpty())
      publish(zip.getFile(),arc);
  }

  void rename() throws Exception                // fileNames holds pairs: old name, new name.
  {
    ZipFile zip=modify();
    if (zip==null)
      return;
    HashMap<String,String> map=new HashMap<>();
    String[] names=cmdData.fileNames;
    for (int i=0;i+1<names.length;i+=2)
    {
      String from=strip(names[i]),to=strip(names[i+1]);
      boolean dir=false;
      for (FileHeader header:zip.getFileHeaders())
        dir|=header.getFileName().startsWith(from+"/");
      cmdData.startFileDelete(from,false,true);
      map.put(dir ? from+"/" : from,dir ? to+"/" : to);
    }
    LinkedHashMap<String,String> keep=new LinkedHashMap<>();  // zip4j renames by prefix: "a" would take "a.txt" along.
    for (FileHeader header:zip.getFileHeaders())
      for (String prefix:map.keySet())
        if (header.getFileName().startsWith(prefix) && !header.getFileName().equals(prefix) && !prefix.endsWith("/"))
          keep.put(header.getFileName(),header.getFileName());
    keep.putAll(map);
    zip.renameFiles(keep);
    zip.close();
    publish(zip.getFile(),arc);
  }

  // Rebuilds a ZIP from every local header whose entry still reads with a good checksum.
  void repair() throws Exception
  {
    if (detect()==RarJni.LIBARCOPEN_OPENERROR)
      return;
    if (fmt!=1)
    {
      msg(fmt==0 ? Messages.UIERROR_NOTSUPPORTED : Messages.UIERROR_RARZIPONLY,arc,arc);
      return;
    }
    String out=(cmdData.destPath==null ? parent(arc) : cmdData.destPath.replaceAll("/+$",""))+"/fixed."+name(arc);
    msg(Messages.UIMSG_CREATING,out);
    File tmp=temp(name(out));
    ArrayList<Long> sigs=new ArrayList<>();
    try (InputStream in=new BufferedInputStream(new FileInputStream(file)))
    {
      int window=0;
      for (long pos=0,c;(c=in.read())>=0;pos++)
        if ((window=window>>>8 | (int)c<<24)==0x04034b50)
          sigs.add(pos-3);
    }
    progressType=RarJni.JNI_PROGRESS_PROCESS;
    total=file.length();
    ArrayList<LocalFileHeader> found=new ArrayList<>();
    long skipTo=0;
    for (long off:sigs)
    {
      if (cmdData.isAborted())
        return;
      if (off<skipTo)
        continue;
      FileInputStream fin=new FileInputStream(file);
      fin.getChannel().position(off);
      try (ZipInputStream zin=new ZipInputStream(new BufferedInputStream(fin),() -> {
             askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_FILE,"");
             return pw;
           });
           OutputStream o=new FileOutputStream(new File(tmpDir,"part"+found.size())))
      {
        LocalFileHeader header=zin.getNextEntry();
        zin.transferTo(o);
        found.add(header);
        msg(Messages.UIMSG_FOUND,header.getFileName());
        skipTo=off+header.getCompressedSize();
      }
      catch (Exception ignored)                 // Entries that do not read are left out.
      {
      }
      done=off;
      progress();
    }
    if (found.isEmpty())
    {
      msg(Messages.UIERROR_NOFILESREPAIRED);
      return;
    }
    try (ZipOutputStream zos=new ZipOutputStream(new FileOutputStream(tmp),pw))
    {
      for (int i=0;i<found.size();i++)
      {
        File part=new File(tmpDir,"part"+i);
        ZipParameters params=new ZipParameters();
        params.setFileNameInZip(found.get(i).getFileName());
        params.setLastModifiedFileTime(found.get(i).getLastModifiedTimeEpoch());
        params.setEntrySize(part.length());
        params.setEncryptFiles(found.get(i).isEncrypted());
        params.setEncryptionMethod(EncryptionMethod.AES);
        zos.putNextEntry(params);
        try (InputStream in=new FileInputStream(part))
        {
          in.transferTo(zos);
        }
        zos.closeEntry();
      }
    }
    if (publish(tmp,out))
      msg(Messages.UIEVENT_NEWARCHIVE,out);
  }

  //------------------------------------------------------------------------------------------------------------------------------
  // Deflates and inflates generated data on cmdData.threads threads; speeds in KB/s. The result speed is given once, at
  // 100 MB; the run goes on until the user stops it.
  void bench() throws Exception
  {
    int threads=Math.max(1,cmdData.threads);
    byte[] src=new byte[1<<21];
    java.util.Random rnd=new java.util.Random(1);
    for (int i=0;i<src.length;i++)
      src[i]=(byte)('a'+rnd.nextInt(1+i/64%26));
    ExecutorService executor=Executors.newFixedThreadPool(threads);
    try
    {
      long size=0,start=System.nanoTime();
      boolean shown=false;
      while (!cmdData.isAborted())
      {
        long passStart=System.nanoTime();
        ArrayList<Future<Boolean>> passes=new ArrayList<>();
        for (int i=0;i<threads;i++)
          passes.add(executor.submit(() -> pass(src)));
        boolean err=false;
        for (Future<Boolean> result:passes)
          err|=!result.get();
        size+=(long)threads*src.length;
        if (err)
          cmdData.benchmarkProgress(size,0,0,true);
        long now=System.nanoTime();
        boolean end=!shown && size>=100L<<20;
        shown|=end;
        cmdData.benchmarkProgress(size,kbs((long)threads*src.length,now-passStart),end ? kbs(size,now-start) : 0,false);
      }
    }
    finally
    {
      executor.shutdownNow();
    }
  }

  static long kbs(long bytes,long ns)
  {
    return Math.max(1,bytes*1000000000L/1024/Math.max(1,ns));
  }

  static boolean pass(byte[] data) throws DataFormatException
  {
    Deflater deflater=new Deflater();
    deflater.setInput(data);
    deflater.finish();
    byte[] packed=new byte[data.length+data.length/8+64],unpacked=new byte[data.length];
    int packedSize=deflater.deflate(packed);
    deflater.end();
    Inflater inflater=new Inflater();
    inflater.setInput(packed,0,packedSize);
    int unpackedSize=inflater.inflate(unpacked);
    inflater.end();
    return unpackedSize==data.length && Arrays.equals(unpacked,data);
  }

  //------------------------------------------------------------------------------------------------------------------------------
  boolean selected(String name)                 // fileNames are relative to the archive root: "*", "dir/*", a file or a folder.
  {
    if (cmdData.fileNames==null)
      return true;
    for (String mask:cmdData.fileNames)
    {
      mask=strip(mask);
      if (mask.equals("*") || mask.endsWith("/*") && name.startsWith(mask.substring(0,mask.length()-1)) || name.equals(mask) || name.startsWith(mask+"/"))
        return true;
    }
    return false;
  }

  String outName(ListItem li)                   // Path under destPath: without arcPath, or the bare name with noPath.
  {
    String path=li.name,base=strip(cmdData.arcPath);
    if (cmdData.noPath)
    {
      if (li.dir)
        return null;
      path=name(path);
    }
    else if (!base.isEmpty() && path.startsWith(base+"/"))
      path=path.substring(base.length()+1);
    return path.isEmpty() || ("/"+path+"/").contains("/../") ? null : path;
  }

  boolean askPw(Def.UIPASSWORD_TYPE type,String name)
  {
    if (pw!=null || pwAsked)
      return pw!=null;
    pwAsked=true;
    char[] buffer=new char[128];
    if (cmdData.getPassword(type.ordinal(),name,buffer))
      pw=trim(buffer);
    return pw!=null;
  }

  void msg(Messages message,String... args)
  {
    String[] texts=Arrays.copyOf(args,3);
    for (int i=0;i<texts.length;i++)
      texts[i]=texts[i]==null ? "" : texts[i];
    cmdData.addMessage(message.ordinal(),texts,new int[3]);
  }

  void copy(InputStream in,OutputStream o) throws IOException
  {
    try (in)
    {
      byte[] buf=new byte[65536];
      for (int n;(n=in.read(buf))!=-1;)
      {
        o.write(buf,0,n);
        if ((done+=n)>>20!=(done-n)>>20)
          progress();
        if (cmdData.isAborted())
          throw new InterruptedIOException();
      }
    }
    progress();
  }

  void progress()                               // Extract progress is given in archive bytes, as the group progress counts.
  {
    if (progressType==0)
      return;
    long processed=done,size=total,len=file==null ? 0 : file.length();
    if (progressType==RarJni.JNI_PROGRESS_EXTRACT && raw!=null)
    {
      processed=raw.getByteCount();
      size=len;
    }
    else if (progressType==RarJni.JNI_PROGRESS_EXTRACT && size>0)
    {
      processed=(long)(len*((double)processed/size));
      size=len;
    }
    cmdData.totalProgress(progressType,processed,size);
  }

  void mkdirs(String path)
  {
    File f=new File(path);
    if (path.isEmpty() || f.isDirectory())
      return;
    mkdirs(parent(path));
    if (!cmdData.mkdir(path))
      msg(Messages.UIERROR_DIRCREATE,arc,path);
  }

  // Writes through the descriptor createExFile gives in scoped storage, else to the plain file.
  OutputStream create(String path) throws Exception
  {
    int fd=cmdData.createExFile(path);
    return fd>=0 ? new FileOutputStream(fd(fd)) : new FileOutputStream(path);
  }

  InputStream input(String path) throws Exception
  {
    try
    {
      return new FileInputStream(path);
    }
    catch (FileNotFoundException e)
    {
      int fd=cmdData.openExFile(path,false);
      if (fd<0)
        throw e;
      return new FileInputStream(fd(fd));
    }
  }

  File arcFile(String path) throws Exception    // A file readable only through openExFile is read by its /proc path.
  {
    File f=new File(path);
    if (f.canRead())
      return f;
    int fd=cmdData.openExFile(path,false);
    if (fd<0)
      return null;
    fds.add(new FileInputStream(fd(fd)));
    return new File("/proc/self/fd/"+fd);
  }

  static FileDescriptor fd(int number) throws Exception
  {
    FileDescriptor descriptor=new FileDescriptor();
    Field field=FileDescriptor.class.getDeclaredField("fd");
    field.setAccessible(true);
    field.setInt(descriptor,number);
    return descriptor;
  }

  // Moves a finished file from the temp folder to its place.
  boolean publish(File finished,String dest)
  {
    try
    {
      int fd=cmdData.createExFile(dest);
      if (fd>=0 || !finished.renameTo(new File(dest)))
        try (InputStream in=new FileInputStream(finished);OutputStream o=fd>=0 ? new FileOutputStream(fd(fd)) : new FileOutputStream(dest))
        {
          in.transferTo(o);
        }
      cmdData.fileNotify(dest,true);
      return true;
    }
    catch (Exception e)
    {
      msg(Messages.UIERROR_FILECREATE,arc,dest);
      return false;
    }
  }

  File temp(String name) throws IOException
  {
    tmpDir=Files.createTempDirectory("rarlib").toFile();
    return new File(tmpDir,name);
  }

  void closeFds()
  {
    fds.forEach(c -> IOUtils.closeQuietly(c));
    fds.clear();
  }

  static ListItem item(String name,boolean dir,long size,long packed,long mtime,boolean enc,int dict)
  {
    ListItem li=new ListItem();
    li.name=name.replaceAll("^(\\.?/)+|/+$|^\\.$","");
    li.dir=dir;
    li.size=dir ? 0 : size<0 ? UNKNOWN : size;
    li.packedSize=dir ? 0 : packed<0 ? UNKNOWN : packed;
    li.mtime=mtime;
    li.encrypted=enc;
    li.dictSize=dict;
    return li;
  }

  static char[] trim(char[] password)           // Up to the first '\0'; null when empty.
  {
    int length=0;
    while (password!=null && length<password.length && password[length]!=0)
      length++;
    return length==0 ? null : Arrays.copyOf(password,length);
  }

  static String strip(String path)
  {
    return path==null ? "" : path.replaceAll("^/+|/+$","");
  }

  static String name(String path)
  {
    return path.substring(path.lastIndexOf('/')+1);
  }

  static int extPos(String path)                // Where the name's extension starts, or the end if it has none.
  {
    return path.lastIndexOf('.')>path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
  }

  static String parent(String path)
  {
    return path.substring(0,Math.max(0,path.lastIndexOf('/')));
  }
}
