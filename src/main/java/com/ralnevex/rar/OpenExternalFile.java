/*
 * Two flows meet here. Incoming VIEW and SEND launches are turned into file paths, with content
 * Uris copied into a temp folder. Opening or sending an archived file first extracts it into a new
 * temp folder through CmdExtract.runCommand and stores the expected paths in openName or
 * sendNames. When the extraction result comes back under request code 15 or 24, doOpen or doSend
 * uses those paths. saveState and setState carry the paths across activity recreation, because the
 * result can arrive after it.
 */
package com.ralnevex.rar;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * MainActivity's helper that opens and sends files with other apps, extracting archived ones to a
 * temp folder first, and takes the files of VIEW and SEND launches from other apps.
 */
public class OpenExternalFile
{
  // No digits: CleanTemp reads the first digits of a temp folder name as its creation time.
  public static final String TEMP_PREFIX="rartemp_";

  /**
   * launch compares against this to ignore repeats; it starts at 0, so the first launch always
   * passes.
   */
  public long externalStartedTime; // When another app was last started, in ms.
  public MainActivity activity;
  public String openName;          // Extracted file that doOpen opens.
  public String[] sendNames;       // Extracted files that doSend sends.

  public OpenExternalFile(MainActivity a)
  {
    activity=a;
  }

  public void saveState(Bundle b)
  {
    b.putString("extOpenName",openName);
    b.putStringArray("extSendNames",sendNames);
  }

  public void setState(Bundle b)
  {
    openName=b.getString("extOpenName");
    sendNames=b.getStringArray("extSendNames");
  }

  /**
   * Hands the files of a VIEW, SEND or SEND_MULTIPLE launch to processExternalFiles. Content
   * Uris are copied to a temp folder first; a Uri that cannot be read gives a null name.
   */
  public void getSourceData(MainActivity a)
  {
    Intent intent=a.getIntent();
    String action=intent.getAction();
    ArrayList<Uri> uris=new ArrayList<>();
    if (Intent.ACTION_VIEW.equals(action))
      uris.add(intent.getData());
    else if (Intent.ACTION_SEND.equals(action))
      uris.add((Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM));
    else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
      uris=intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    else
      return;
    String[] names=new String[uris.size()];
    // The folder is created at the first content Uri only, so one launch shares one temp folder
    // and file Uris need none.
    String tempDir=null;
    for (int i=0;i<names.length;i++)
    {
      Uri uri=uris.get(i);
      // A null Uri leaves a null name in its slot, so names keeps the order and count of the Uris.
      if (uri==null)
        continue;
      if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        names[i]=uri.getPath();
      else
      {
        if (tempDir==null)
          tempDir=makeTempDir();
        names[i]=copyToTemp(uri,tempDir);
      }
    }
    // The second argument is true for SEND and SEND_MULTIPLE and false for VIEW.
    a.processExternalFiles(names,!Intent.ACTION_VIEW.equals(action));
  }

  private String copyToTemp(Uri uri,String dir)
  {
    ContentResolver cr=activity.getContentResolver();
    String name=null;
    try (Cursor c=cr.query(uri,new String[]{OpenableColumns.DISPLAY_NAME},null,null,null))
    {
      if (c!=null && c.moveToFirst())
        name=c.getString(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Name sources in order: the provider's display name, then the Uri's last path segment, then
    // "file". pointToName keeps only the final part, so the copy stays inside dir.
    if (name==null)
      name=uri.getLastPathSegment();
    File f=new File(dir,name==null ? "file":PathF.pointToName(name));
    try (InputStream in=cr.openInputStream(uri);OutputStream out=new FileOutputStream(f))
    {
      byte[] buf=new byte[0x10000];
      // Copies in 64 KiB chunks until read returns -1 at the end of the stream.
      for (int n;(n=in.read(buf))>0;)
        out.write(buf,0,n);
      return f.getAbsolutePath();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  // A new folder in the app's external files folder, deleted by CleanTemp once it is old.
  private String makeTempDir()
  {
    // The folder name is the prefix followed by the current time in ms.
    File dir=new File(activity.getExternalFilesDir(null),TEMP_PREFIX+System.currentTimeMillis());
    dir.mkdirs();
    CleanTemp.setReceiver();
    return dir.getAbsolutePath();
  }

  /**
   * Opens a file of a known non-archive type with another app. Returns false for archives and
   * unknown types, which the caller tries to open as an archive.
   */
  public boolean openAsFile(String fullPath)
  {
    // Archive names are refused before the MIME check, so an archive with a known type is still
    // opened as an archive.
    if (PathF.isArcName(fullPath) || getMime(fullPath)==null)
      return false;
    view(fullPath);
    return true;
  }

  // A file that turned out not to be an archive.
  public void openUnarchived(String fullPath)
  {
    view(fullPath);
  }

  // Extracts one archived file to a temp folder (request 15), then doOpen opens it.
  public void openArchived(String arcName,String fileInArchive)
  {
    String dir=makeTempDir();
    // The path is set before extraction starts. The entry's own folder is passed as the archive
    // path, and the file is expected directly in dir under its bare name.
    openName=PathF.addEndSlash(dir)+PathF.pointToName(fileInArchive);
    extract(arcName,PathF.removeNameFromPath(fileInArchive),new String[]{fileInArchive},dir,15);
  }

  public void doOpen()
  {
    // Does nothing if the extraction did not produce the file.
    if (openName!=null && new File(openName).isFile())
      view(openName);
  }

  // Files inside an archive are extracted to a temp folder first (request 24), then doSend sends them.
  public void sendFiles(String arcName,String arcDir,String[] names)
  {
    if (arcName.isEmpty())
    {
      doSend(names);
      return;
    }
    String dir=PathF.addEndSlash(makeTempDir());
    // Entry names lose their arcDir prefix, so with arcDir "docs" the entry "docs/a/b.txt" is
    // expected at dir plus "a/b.txt".
    int skip=PathF.addEndSlash(arcDir).length();
    sendNames=new String[names.length];
    for (int i=0;i<names.length;i++)
      sendNames[i]=dir+names[i].substring(skip);
    extract(arcName,arcDir,names,dir,24);
  }

  // Sends the existing files of names, or of the last extraction if names is null.
  public void doSend(String[] names)
  {
    if (names==null)
      names=sendNames;
    ArrayList<Uri> uris=new ArrayList<>();
    // Names that do not exist are skipped. type comes from the last existing file and is used only
    // when exactly one file is sent.
    String type=null;
    if (names!=null)
      for (String name:names)
        if (new File(name).isFile())
        {
          uris.add(Uri.fromFile(new File(name)));
          type=getMime(name);
        }
    if (uris.isEmpty())
    {
      Toast.makeText(activity,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent=new Intent(uris.size()==1 ? Intent.ACTION_SEND:Intent.ACTION_SEND_MULTIPLE);
    if (uris.size()==1)
      intent.putExtra(Intent.EXTRA_STREAM,uris.get(0));
    else
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
    intent.setType(uris.size()==1 && type!=null ? type:"*/*");
    launch(intent);
  }

  private void extract(String arcName,String arcDir,String[] names,String dest,int requestCode)
  {
    RarJni.LibCmdData cmd=new RarJni.LibCmdData();
    cmd.arcName=arcName;
    cmd.arcPath=arcDir;
    cmd.fileNames=names;
    cmd.destPath=dest;
    cmd.overwriteMode=89;
    CmdExtract.runCommand(activity,cmd,2,requestCode);
  }

  static String getMime(String name)
  {
    // Extensions are lowercased, so "PHOTO.JPG" looks up "jpg"; an unknown extension gives null.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathF.getExt(name).toLowerCase(Locale.US));
  }

  private void view(String path)
  {
    Intent intent=new Intent(Intent.ACTION_VIEW);
    String mime=getMime(path);
    intent.setDataAndType(Uri.fromFile(new File(path)),mime==null ? "*/*":mime);
    launch(intent);
  }

  // Repeated taps within a second of the last start are ignored while the other app starts.
  private void launch(Intent intent)
  {
    long now=System.currentTimeMillis();
    if (now-externalStartedTime<1000)
      return;
    externalStartedTime=now;
    // file:// Uris are passed to other apps, which the default VM policy forbids.
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    activity.startActivity(Intent.createChooser(intent,null));
  }
}
