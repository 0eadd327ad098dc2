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
  interface Command { void run(RarLib r) throws Exception; }

  final RarJni.LibCmdData d;
  final RarJni.FmtArcInfo inf=new RarJni.FmtArcInfo();
  String arc,comp;
  File file,tmpDir;
  int fmt=-1,next,ptype;
  boolean rar4,tar,broken,skipSolid,pwAsked;
  char[] pw;
  long done,total;
  ArrayList<ListItem> items;
  CountingInputStream raw;
  ArrayList<Closeable> fds=new ArrayList<>();

  RarLib(RarJni.LibCmdData d)
  {
    this.d=d;
    arc=d.arcName;
    pw=trim(d.password);
    inf.hostOS=inf.algoName="";
  }

  //------------------------------------------------------------------------------------------------------------------------------
  public static long arcOpen(RarJni jni,RarJni.LibCmdData d)
  {
    RarLib r=new RarLib(d);
    int err=r.detect();
    if (err==0)
      err=r.list();
    r.closeFds();
    if (r.fmt>=0)
    {
      d.arcFormat=r.fmt;
      d.rar4=r.rar4;
    }
    if (err!=0)
      return err;
    synchronized (handles)
    {
      handles.put(++lastHandle,r);
      return lastHandle;
    }
  }

  public static int arcGetItem(RarJni jni,RarJni.LibCmdData d,long h,ListItem li)
  {
    RarLib r;
    synchronized (handles) { r=handles.get(h); }
    if (r==null)
      return RarJni.FMTGETITEM_CODE.FMTGETITEM_READERROR.ordinal();
    if (r.next>=r.items.size())
      return (r.broken ? RarJni.FMTGETITEM_CODE.FMTGETITEM_BROKEN : RarJni.FMTGETITEM_CODE.FMTGETITEM_EOF).ordinal();
    copyFields(r.items.get(r.next++),li);
    return RarJni.FMTGETITEM_CODE.FMTGETITEM_SUCCESS.ordinal();
  }

  public static void arcClose(RarJni jni,RarJni.LibCmdData d,long h,RarJni.FmtArcInfo ai)
  {
    RarLib r;
    synchronized (handles) { r=handles.remove(h); }
    if (r==null || ai==null)
      return;
    r.inf.arcFormat=r.fmt;
    r.inf.arcType=r.fmt==0 ? "RAR4" : r.fmt==1 ? "ZIP" : r.fmt==2 ? "7Z" :
                  r.tar ? (r.comp==null ? "TAR" : "TAR."+r.comp.toUpperCase()) : r.comp.toUpperCase();
    copyFields(r.inf,ai);
  }

  static void copyFields(Object from,Object to)
  {
    try
    {
      for (Field f:from.getClass().getFields())
        f.set(to,f.get(from));
    }
    catch (IllegalAccessException ignored)
    {
    }
  }

  public static void extract(RarJni jni,RarJni.LibCmdData d) { new RarLib(d).run(RarLib::extract); }
  public static void add(RarJni jni,RarJni.LibCmdData d) { new RarLib(d).run(RarLib::add); }
  public static void delete(RarJni jni,RarJni.LibCmdData d) { new RarLib(d).run(RarLib::delete); }
  public static void rename(RarJni jni,RarJni.LibCmdData d) { new RarLib(d).run(RarLib::rename); }
  public static void repair(RarJni jni,RarJni.LibCmdData d) { new RarLib(d).run(RarLib::repair); }
  public static void benchmark(RarJni jni,RarJni.LibCmdData d) { new RarLib(d).run(RarLib::bench); }

  public static String getComment(RarJni jni,RarJni.LibCmdData d)
  {
    RarLib r=new RarLib(d);
    try (ZipFile z=r.detect()==0 && r.fmt==1 ? new ZipFile(r.file) : null)
    {
      return z==null ? null : z.getComment();
    }
    catch (IOException e)
    {
      return null;
    }
    finally
    {
      r.closeFds();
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
  void run(Command c)
  {
    try
    {
      c.run(this);
    }
    catch (Exception e)
    {
      if (!d.isAborted())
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
    byte[] b=new byte[12];
    try
    {
      file=arcFile(arc);
      if (file==null)
      {
        msg(Messages.UIERROR_FILEOPEN,arc,arc);
        return RarJni.LIBARCOPEN_OPENERROR;
      }
      int n;
      try (InputStream in=new FileInputStream(file)) { n=in.readNBytes(b,0,b.length); }
      String s=new String(b,0,n,StandardCharsets.ISO_8859_1);
      if (s.startsWith("Rar!\u001a\u0007"))
      {
        fmt=0;
        rar4=b[6]==0;
      }
      else if (s.startsWith("PK") || arc.toLowerCase().endsWith(".zip"))
        fmt=1;
      else if (s.startsWith("7z\u00bc\u00af\u0027\u001c"))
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
    inf.encHeaders=fmt==0 && (b[10] & 0x80)!=0;
    return 0;
  }

  // Reads all entries into items.
  int list()
  {
    items=new ArrayList<>();
    if (inf.encHeaders && !askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE,arc))
      return RarJni.LIBARCOPEN_OPENERROR;
    try
    {
      walk((li,data) -> items.add(li));
    }
    catch (PasswordRequiredException e)         // 7z with encrypted headers.
    {
      inf.encHeaders=true;
      return askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE,arc) ? list() : RarJni.LIBARCOPEN_OPENERROR;
    }
    catch (Exception e)
    {
      if (inf.encHeaders)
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

  // Calls v for every entry in archive order; data writes the entry's contents, checking its checksum.
  void walk(Visitor v) throws Exception
  {
    if (fmt==1)
      try (ZipFile z=new ZipFile(file,pw))
      {
        inf.volume=z.isSplitArchive();
        inf.comment=z.getComment()!=null && !z.getComment().isEmpty();
        for (FileHeader h:z.getFileHeaders())
        {
          boolean deflate=(h.getAesExtraDataRecord()!=null ? h.getAesExtraDataRecord().getCompressionMethod() : h.getCompressionMethod())==CompressionMethod.DEFLATE;
          int ver=h.getVersionNeededToExtract();
          inf.unpVer=Math.max(inf.unpVer,ver/10*256+ver%10);
          inf.algoName=deflate ? "Deflate" : inf.algoName;
          if (!v.visit(item(zipName(h),h.isDirectory(),h.getUncompressedSize(),h.getCompressedSize(),
                            h.getLastModifiedTimeEpoch(),h.isEncrypted(),deflate ? 32 : 0),o -> copy(z.getInputStream(h),o)))
            break;
        }
      }
    else if (fmt==0)
      try (Archive a=new Archive(file,pw==null ? null : new String(pw)))
      {
        MainHeader m=a.getMainHeader();
        inf.solid=m.isSolid();
        inf.volume=m.isMultiVolume();
        inf.comment=m.hasArchCmt();
        inf.recoverySize=m.isProtected() ? -1 : 0;
        for (com.github.junrar.rarfile.FileHeader h:a.getFileHeaders())
        {
          inf.unpVer=Math.max(inf.unpVer,h.getUnpVersion()/10*256+h.getUnpVersion()%10);
          boolean[] used={false};
          if (!v.visit(item(h.getFileName().replace('\\','/'),h.isDirectory(),h.getFullUnpackSize(),h.getFullPackSize(),
                            h.getMTime()==null ? 0 : h.getMTime().getTime(),h.isEncrypted(),h.isDirectory() ? 0 : 64<<(h.getFlags()>>5 & 7)),
                       o -> {
                         used[0]=true;
                         a.extractFile(h,o);
                         done+=h.getFullUnpackSize();
                         prog();
                       }))
            break;
          if (!used[0] && skipSolid && inf.solid && !h.isDirectory())   // Solid data must be unpacked in order.
            a.extractFile(h,OutputStream.nullOutputStream());
        }
      }
    else if (fmt==2)
      try (SevenZFile z=SevenZFile.builder().setFile(file).setPassword(pw).get())
      {
        InputStream in=new InputStream()
        {
          public int read() throws IOException { return z.read(); }
          public int read(byte[] b,int off,int len) throws IOException { return z.read(b,off,len); }
        };
        for (SevenZArchiveEntry e;(e=z.getNextEntry())!=null;)
        {
          boolean enc=false;
          if (e.getContentMethods()!=null)
            for (SevenZMethodConfiguration c:e.getContentMethods())
              enc|=c.getMethod()==SevenZMethod.AES256SHA256;
          if (!v.visit(item(e.getName(),e.isDirectory(),e.getSize(),UNKNOWN,
                            e.getHasLastModifiedDate() ? e.getLastModifiedDate().getTime() : 0,enc,0),o -> copy(in,o)))
            break;
        }
      }
    else
      try (InputStream in=stream())
      {
        if (!tar)
        {
          String n=name(arc);
          n=n.lastIndexOf('.')>0 ? n.substring(0,n.lastIndexOf('.')) : n;
          v.visit(item(n,false,UNKNOWN,file.length(),file.lastModified(),false,0),o -> copy(in,o));
          return;
        }
        TarArchiveInputStream t=new TarArchiveInputStream(in);
        for (TarArchiveEntry e;(e=t.getNextEntry())!=null;)
          if (!v.visit(item(e.getName(),e.isDirectory(),e.getSize(),comp==null ? e.getSize() : UNKNOWN,e.getModTime().getTime(),false,0),
                       o -> copy(CloseShieldInputStream.wrap(t),o)))
            break;
      }
  }

  // The decompressed stream of a tar or single compressed file; on first use finds comp, tar and fmt.
  InputStream stream() throws Exception
  {
    raw=new CountingInputStream(new FileInputStream(file));
    InputStream in=new BufferedInputStream(raw);
    try
    {
      if (fmt<0)
        try { comp=CompressorStreamFactory.detect(in); } catch (CompressorException e) { comp=null; }
      if (comp!=null && !comp.matches("gz|bzip2|xz"))
        comp=null;
      if (comp!=null)
        in=new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(comp,in));
      if (fmt<0)
      {
        try { tar="tar".equals(ArchiveStreamFactory.detect(in)); } catch (ArchiveException e) { tar=false; }
        if (!tar && comp==null)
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

  String zipName(FileHeader h)                  // Names not flagged UTF-8 are in the OEM code page, read as Cp437.
  {
    String n=h.getFileName();
    if (!h.isFileNameUTF8Encoded() && !n.chars().allMatch(c -> c<128))
    {
      String w=d.charToWide(n.getBytes(Charset.forName("Cp437")),true);
      if (w!=null)
        n=w;
    }
    return n;
  }

  //------------------------------------------------------------------------------------------------------------------------------
  void extract() throws Exception
  {
    boolean test=d.command.startsWith("T");
    if (!opened(detect()) || fmt<3 && !opened(list()) || !volumes())
      return;
    ptype=RarJni.JNI_PROGRESS_EXTRACT;
    if (items!=null)
      for (ListItem li:items)
        if (!li.dir && sel(li.name))
        {
          total+=li.size==UNKNOWN ? 0 : li.size;
          if (li.encrypted && !askPw(Def.UIPASSWORD_TYPE.UIPASSWORD_FILE,li.name))
            return;
        }
    String dst=d.destPath==null || d.destPath.isEmpty() ? "" : d.destPath.replaceAll("/+$","")+"/";
    if (!test && !dst.isEmpty())
      mkdirs(dst.substring(0,dst.length()-1));
    skipSolid=true;
    int[] count={0};
    walk((li,data) -> {
      if (!sel(li.name))
        return true;
      if (d.isAborted() || !d.startFileExtract(li.name,true,test,false))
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
        if (d.isAborted())
          return false;
        fail(e,li);
        if (!test && !d.keepBroken)
          d.delete(dest);
        return true;
      }
      if (!test)
      {
        new File(dest).setLastModified(li.mtime);
        d.fileNotify(dest,true);
      }
      return true;
    });
    if (count[0]==0 && !d.isAborted())
      msg(Messages.UIERROR_NOFILESTOEXTRACT);
  }

  // Asks for each volume of a split ZIP that is missing beside it; the answers are linked under the expected names in a temp
  // folder, beside a copy of file (zip4j looks for volumes beside its real path). False if the user cancels.
  boolean volumes() throws Exception
  {
    if (fmt!=1 || !inf.volume)                  // list() has read whether the ZIP is split.
      return true;
    List<File> vols;
    try (ZipFile z=new ZipFile(file)) { vols=z.getSplitZipFiles(); }
    File[] src=new File[vols.size()];
    boolean moved=false;
    for (int i=0;i<src.length;i++)
      for (src[i]=vols.get(i);!src[i].exists();moved=true)
      {
        String a=d.askNextVolume(vols.get(i).getPath());
        if (!a.startsWith("Y"))
          return false;
        src[i]=new File(a.substring(1));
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
    ZipException.Type t=e instanceof ZipException ? ((ZipException)e).getType() : null;
    if (t==ZipException.Type.WRONG_PASSWORD)
      msg(Messages.UIERROR_BADPSW,li.name);
    else if (t==ZipException.Type.UNKNOWN_COMPRESSION_METHOD || t==ZipException.Type.UNSUPPORTED_ENCRYPTION)
      msg(Messages.UIERROR_UNKNOWNMETHOD,arc,li.name);
    else
      msg(li.encrypted ? Messages.UIERROR_CHECKSUMENC : Messages.UIERROR_CHECKSUM,arc,li.name);
  }

  // The name to write, null to skip, "" to cancel.
  String replace(String dest,ListItem li)
  {
    for (File f=new File(dest);f.exists();f=new File(dest))
    {
      String a=d.overwriteMode==89 ? "Y" : d.overwriteMode==78 ? "N" : d.askReplace(dest,li.size,li.mtime/1000,false);
      if (a.equals("Y") || a.equals("AY"))
        return dest;
      if (a.equals("N") || a.equals("AN"))
        return null;
      if (a.equals("C"))
        return "";
      if (a.equals("AR"))
      {
        int dot=extPos(dest);
        for (int i=1;f.exists();i++)
          f=new File(dest.substring(0,dot)+"("+i+")"+dest.substring(dot));
        return f.getPath();
      }
      dest=a.startsWith("R/") ? a.substring(1) : parent(dest)+"/"+a.substring(1);
    }
    return dest;
  }

  //------------------------------------------------------------------------------------------------------------------------------
  void add() throws Exception
  {
    if (d.genArcName)
      arc=genName(arc,d.generateMask);
    boolean upd=new File(arc).exists();
    ZipFile zf=upd ? modify() : null;
    if (upd && zf==null)
      return;
    if (!upd && d.arcFormat!=1)                 // No served package writes RAR.
    {
      msg(Messages.UIERROR_NOTSUPPORTED,arc,arc);
      return;
    }
    d.startArchiveTitle(upd ? 'U' : 'A',arc);
    ArrayList<String[]> src=new ArrayList<>();
    String base=strip(d.arcPath).isEmpty() ? "" : strip(d.arcPath)+"/";
    for (String n:d.fileNames)
      if (n.endsWith("/*"))
        for (String c:list(n.substring(0,n.length()-2)))
          scan(n.substring(0,n.length()-1)+c,base+c,src);
      else
        scan(n,base+name(n),src);
    if (src.isEmpty())
    {
      msg(Messages.UIERROR_NOFILESTOADD);
      return;
    }
    ZipParameters zp=new ZipParameters();
    CompressionLevel[] level={CompressionLevel.FASTEST,CompressionLevel.FASTEST,CompressionLevel.FAST,
                              CompressionLevel.NORMAL,CompressionLevel.MAXIMUM,CompressionLevel.ULTRA};
    zp.setCompressionMethod(d.compMethod==0 ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
    zp.setCompressionLevel(level[Math.max(0,Math.min(5,d.compMethod))]);
    if (pw!=null)
    {
      zp.setEncryptFiles(true);
      zp.setEncryptionMethod(EncryptionMethod.AES);
      zp.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
    }
    File tmp=upd ? zf.getFile() : temp(name(arc));
    ZipOutputStream zos=upd ? null : new ZipOutputStream(d.volSize>0 ? new SplitOutputStream(tmp,Math.max(65536,d.volSize)) : new FileOutputStream(tmp),pw);
    ptype=RarJni.JNI_PROGRESS_ADD;
    boolean ok=true;
    for (String[] s:src)
    {
      if (d.isAborted())
        break;
      d.startFileAdd(s[0],upd,false,false);
      File f=new File(s[0]);
      boolean dir=s[1].endsWith("/");
      ZipParameters p=new ZipParameters(zp);
      p.setFileNameInZip(s[1]);
      p.setEntrySize(dir ? 0 : f.length());
      if (f.lastModified()>0)
        p.setLastModifiedFileTime(f.lastModified());
      InputStream in;
      try
      {
        in=dir ? InputStream.nullInputStream() : input(s[0]);
      }
      catch (Exception e)
      {
        msg(Messages.UIERROR_FILEOPEN,arc,s[0]);
        ok=false;
        continue;
      }
      if (zos!=null)
      {
        zos.putNextEntry(p);
        copy(in,zos);
        zos.closeEntry();
      }
      else
        try (in)
        {
          zf.addStream(in,p);
          done+=dir ? 0 : f.length();
          prog();
        }
    }
    if (zos!=null)
      zos.close();
    else
      zf.close();
    if (d.isAborted())
      return;
    if (d.testArchived && !testZip(tmp))
      ok=false;
    File[] vols=tmpDir.listFiles();             // Split volumes name.z01, name.z02... sort before name.zip.
    Arrays.sort(vols);
    for (int i=0;i<vols.length;i++)
    {
      String dest=parent(arc)+"/"+vols[i].getName();
      if (i>0 && d.volPause && d.askCreateVolume(dest,vols[i].length()).startsWith("C") || !publish(vols[i],dest))
        return;
    }
    msg(Messages.UIEVENT_NEWARCHIVE,arc);
    if (d.deleteFiles && ok)
      for (int i=src.size()-1;i>=0;i--)
        d.delete(src.get(i)[0]);
  }

  // Puts the current date and time, written by the mask, before the archive's extension: yyyy year, mm month (minutes
  // after hh), dd day, hh hour, ss seconds; other characters are kept.
  static String genName(String arc,String mask)
  {
    Calendar c=Calendar.getInstance();
    StringBuilder sb=new StringBuilder();
    boolean hour=false;
    for (int i=0;i<mask.length();i++)
    {
      int f=mask.startsWith("yyyy",i) ? Calendar.YEAR : mask.startsWith("mm",i) ? (hour ? Calendar.MINUTE : Calendar.MONTH) :
            mask.startsWith("dd",i) ? Calendar.DAY_OF_MONTH : mask.startsWith("hh",i) ? Calendar.HOUR_OF_DAY :
            mask.startsWith("ss",i) ? Calendar.SECOND : -1;
      hour|=f==Calendar.HOUR_OF_DAY;
      if (f<0)
        sb.append(mask.charAt(i));
      else
      {
        int w=f==Calendar.YEAR ? 4 : 2;
        sb.append(String.format(Locale.ROOT,"%0"+w+"d",c.get(f)+(f==Calendar.MONTH ? 1 : 0)));
        i+=w-1;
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
      for (String c:list(path))
        scan(path+"/"+c,zipName+"/"+c,src);
    else
      total+=f.length();
  }

  String[] list(String dir)
  {
    String[] l=new File(dir).list();
    if (l==null)
      l=d.readDir(dir);
    return l==null ? new String[0] : l;
  }

  boolean testZip(File zip) throws Exception
  {
    RarLib t=new RarLib(d);
    t.file=zip;
    t.fmt=1;
    int[] bad={0};
    t.walk((li,data) -> {
      try
      {
        if (!li.dir)
          data.to(OutputStream.nullOutputStream());
      }
      catch (Exception e)
      {
        t.fail(e,li);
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
    ZipFile z=new ZipFile(tmp,pw);
    if (!z.isSplitArchive())
      return z;
    msg(Messages.UIERROR_MODIFYVOLUME,arc);
    z.close();
    return null;
  }

  void delete() throws Exception
  {
    ZipFile z=modify();
    if (z==null)
      return;
    ArrayList<String> del=new ArrayList<>();
    for (FileHeader h:z.getFileHeaders())
      if (sel(zipName(h)))
      {
        d.startFileDelete(zipName(h),false,false);
        del.add(h.getFileName());
      }
    if (del.isEmpty())
      msg(Messages.UIERROR_NOFILESTODELETE);
    else
      z.removeFiles(del);
    z.close();
    if (!del.isEmpty())
      publish(z.getFile(),arc);
  }

  void rename() throws Exception                // fileNames holds pairs: old name, new name.
  {
    ZipFile z=modify();
    if (z==null)
      return;
    HashMap<String,String> map=new HashMap<>();
    String[] n=d.fileNames;
    for (int i=0;i+1<n.length;i+=2)
    {
      String from=strip(n[i]),to=strip(n[i+1]);
      boolean dir=false;
      for (FileHeader h:z.getFileHeaders())
        dir|=h.getFileName().startsWith(from+"/");
      d.startFileDelete(from,false,true);
      map.put(dir ? from+"/" : from,dir ? to+"/" : to);
    }
    LinkedHashMap<String,String> keep=new LinkedHashMap<>();  // zip4j renames by prefix: "a" would take "a.txt" along.
    for (FileHeader h:z.getFileHeaders())
      for (String k:map.keySet())
        if (h.getFileName().startsWith(k) && !h.getFileName().equals(k) && !k.endsWith("/"))
          keep.put(h.getFileName(),h.getFileName());
    keep.putAll(map);
    z.renameFiles(keep);
    z.close();
    publish(z.getFile(),arc);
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
    String out=(d.destPath==null ? parent(arc) : d.destPath.replaceAll("/+$",""))+"/fixed."+name(arc);
    msg(Messages.UIMSG_CREATING,out);
    File tmp=temp(name(out));
    ArrayList<Long> sigs=new ArrayList<>();
    try (InputStream in=new BufferedInputStream(new FileInputStream(file)))
    {
      int w=0;
      for (long pos=0,c;(c=in.read())>=0;pos++)
        if ((w=w>>>8 | (int)c<<24)==0x04034b50)
          sigs.add(pos-3);
    }
    ptype=RarJni.JNI_PROGRESS_PROCESS;
    total=file.length();
    ArrayList<LocalFileHeader> found=new ArrayList<>();
    long skipTo=0;
    for (long off:sigs)
    {
      if (d.isAborted())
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
        LocalFileHeader h=zin.getNextEntry();
        zin.transferTo(o);
        found.add(h);
        msg(Messages.UIMSG_FOUND,h.getFileName());
        skipTo=off+h.getCompressedSize();
      }
      catch (Exception ignored)                 // Entries that do not read are left out.
      {
      }
      done=off;
      prog();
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
        ZipParameters p=new ZipParameters();
        p.setFileNameInZip(found.get(i).getFileName());
        p.setLastModifiedFileTime(found.get(i).getLastModifiedTimeEpoch());
        p.setEntrySize(part.length());
        p.setEncryptFiles(found.get(i).isEncrypted());
        p.setEncryptionMethod(EncryptionMethod.AES);
        zos.putNextEntry(p);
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
    int threads=Math.max(1,d.threads);
    byte[] src=new byte[1<<21];
    java.util.Random rnd=new java.util.Random(1);
    for (int i=0;i<src.length;i++)
      src[i]=(byte)('a'+rnd.nextInt(1+i/64%26));
    ExecutorService ex=Executors.newFixedThreadPool(threads);
    try
    {
      long size=0,start=System.nanoTime();
      boolean shown=false;
      while (!d.isAborted())
      {
        long t=System.nanoTime();
        ArrayList<Future<Boolean>> passes=new ArrayList<>();
        for (int i=0;i<threads;i++)
          passes.add(ex.submit(() -> pass(src)));
        boolean err=false;
        for (Future<Boolean> f:passes)
          err|=!f.get();
        size+=(long)threads*src.length;
        if (err)
          d.benchmarkProgress(size,0,0,true);
        long now=System.nanoTime();
        boolean end=!shown && size>=100L<<20;
        shown|=end;
        d.benchmarkProgress(size,kbs((long)threads*src.length,now-t),end ? kbs(size,now-start) : 0,false);
      }
    }
    finally
    {
      ex.shutdownNow();
    }
  }

  static long kbs(long bytes,long ns)
  {
    return Math.max(1,bytes*1000000000L/1024/Math.max(1,ns));
  }

  static boolean pass(byte[] s) throws DataFormatException
  {
    Deflater df=new Deflater();
    df.setInput(s);
    df.finish();
    byte[] c=new byte[s.length+s.length/8+64],u=new byte[s.length];
    int n=df.deflate(c);
    df.end();
    Inflater inf=new Inflater();
    inf.setInput(c,0,n);
    int m=inf.inflate(u);
    inf.end();
    return m==s.length && Arrays.equals(u,s);
  }

  //------------------------------------------------------------------------------------------------------------------------------
  boolean sel(String n)                         // fileNames are relative to the archive root: "*", "dir/*", a file or a folder.
  {
    if (d.fileNames==null)
      return true;
    for (String m:d.fileNames)
    {
      m=strip(m);
      if (m.equals("*") || m.endsWith("/*") && n.startsWith(m.substring(0,m.length()-1)) || n.equals(m) || n.startsWith(m+"/"))
        return true;
    }
    return false;
  }

  String outName(ListItem li)                   // Path under destPath: without arcPath, or the bare name with noPath.
  {
    String n=li.name,base=strip(d.arcPath);
    if (d.noPath)
    {
      if (li.dir)
        return null;
      n=name(n);
    }
    else if (!base.isEmpty() && n.startsWith(base+"/"))
      n=n.substring(base.length()+1);
    return n.isEmpty() || ("/"+n+"/").contains("/../") ? null : n;
  }

  boolean askPw(Def.UIPASSWORD_TYPE type,String name)
  {
    if (pw!=null || pwAsked)
      return pw!=null;
    pwAsked=true;
    char[] b=new char[128];
    if (d.getPassword(type.ordinal(),name,b))
      pw=trim(b);
    return pw!=null;
  }

  void msg(Messages m,String... args)
  {
    String[] a=Arrays.copyOf(args,3);
    for (int i=0;i<a.length;i++)
      a[i]=a[i]==null ? "" : a[i];
    d.addMessage(m.ordinal(),a,new int[3]);
  }

  void copy(InputStream in,OutputStream o) throws IOException
  {
    try (in)
    {
      byte[] b=new byte[65536];
      for (int n;(n=in.read(b))!=-1;)
      {
        o.write(b,0,n);
        if ((done+=n)>>20!=(done-n)>>20)
          prog();
        if (d.isAborted())
          throw new InterruptedIOException();
      }
    }
    prog();
  }

  void prog()                                   // Extract progress is given in archive bytes, as the group progress counts.
  {
    if (ptype==0)
      return;
    long p=done,t=total,len=file==null ? 0 : file.length();
    if (ptype==RarJni.JNI_PROGRESS_EXTRACT && raw!=null)
    {
      p=raw.getByteCount();
      t=len;
    }
    else if (ptype==RarJni.JNI_PROGRESS_EXTRACT && t>0)
    {
      p=(long)(len*((double)p/t));
      t=len;
    }
    d.totalProgress(ptype,p,t);
  }

  void mkdirs(String p)
  {
    File f=new File(p);
    if (p.isEmpty() || f.isDirectory())
      return;
    mkdirs(parent(p));
    if (!d.mkdir(p))
      msg(Messages.UIERROR_DIRCREATE,arc,p);
  }

  // Writes through the descriptor createExFile gives in scoped storage, else to the plain file.
  OutputStream create(String p) throws Exception
  {
    int fd=d.createExFile(p);
    return fd>=0 ? new FileOutputStream(fd(fd)) : new FileOutputStream(p);
  }

  InputStream input(String p) throws Exception
  {
    try
    {
      return new FileInputStream(p);
    }
    catch (FileNotFoundException e)
    {
      int fd=d.openExFile(p,false);
      if (fd<0)
        throw e;
      return new FileInputStream(fd(fd));
    }
  }

  File arcFile(String p) throws Exception       // A file readable only through openExFile is read by its /proc path.
  {
    File f=new File(p);
    if (f.canRead())
      return f;
    int fd=d.openExFile(p,false);
    if (fd<0)
      return null;
    fds.add(new FileInputStream(fd(fd)));
    return new File("/proc/self/fd/"+fd);
  }

  static FileDescriptor fd(int n) throws Exception
  {
    FileDescriptor f=new FileDescriptor();
    Field x=FileDescriptor.class.getDeclaredField("fd");
    x.setAccessible(true);
    x.setInt(f,n);
    return f;
  }

  // Moves a finished file from the temp folder to its place.
  boolean publish(File t,String dest)
  {
    try
    {
      int fd=d.createExFile(dest);
      if (fd>=0 || !t.renameTo(new File(dest)))
        try (InputStream in=new FileInputStream(t);OutputStream o=fd>=0 ? new FileOutputStream(fd(fd)) : new FileOutputStream(dest))
        {
          in.transferTo(o);
        }
      d.fileNotify(dest,true);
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

  static char[] trim(char[] p)                  // Up to the first '\0'; null when empty.
  {
    int n=0;
    while (p!=null && n<p.length && p[n]!=0)
      n++;
    return n==0 ? null : Arrays.copyOf(p,n);
  }

  static String strip(String p)
  {
    return p==null ? "" : p.replaceAll("^/+|/+$","");
  }

  static String name(String p)
  {
    return p.substring(p.lastIndexOf('/')+1);
  }

  static int extPos(String p)                   // Where the name's extension starts, or the end if it has none.
  {
    return p.lastIndexOf('.')>p.lastIndexOf('/') ? p.lastIndexOf('.') : p.length();
  }

  static String parent(String p)
  {
    return p.substring(0,Math.max(0,p.lastIndexOf('/')));
  }
}
