/*
 * Routes file operations through Storage Access Framework tree Uris for paths that cannot be
 * written directly, and falls back to plain java.io.File behaviour otherwise. isWritable decides
 * which route a path takes, caching its answer per parent directory. pathToUri turns a filesystem
 * path into a document Uri by prefix-matching it against the persisted writable trees from
 * getScopedList, which is cached for five seconds; uriToPath does the reverse. elevate starts a
 * system access request, and the onActivityResult overloads persist the granted tree through
 * saveUriPermission, which clears the tree cache so the next lookup sees the new grant. All shared
 * state is held in static fields.
 */
package com.ralnevex.rar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cprextract.rarzip.R;
import com.ralnevex.rar.ExternalCard.ExDirItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

public class ExFile extends File
{
  /**
   * One-entry caches for isWritable: the last parent directory found not writable, and the last
   * one found writable. Only these two are remembered, so working in a third directory queries
   * ExternalCard again and replaces one of them.
   */
  public static String lastExtCardPath, lastNonExtCardPath;
  /**
   * Computed lazily by isScoped and then kept for the life of the process, except that
   * SCOPED_UNKNOWN can remain on Android 10 and is then re-evaluated on each call.
   */
  public static ScopedMode scopedMode = ScopedMode.SCOPED_UNKNOWN;
  /**
   * Set true just before a permission request activity is started, and cleared by the result
   * handlers or when the start fails.
   */
  public static boolean elevateInProcess = false;
  /**
   * Cache for getScopedList. saveUriPermission sets the list to null to force a rebuild before the
   * five-second window ends.
   */
  public static long lastScopedListTime = 0;
  public static ArrayList<ScopedDirItem> cachedScopedList = null;
  /**
   * Maps a tree Uri to its matched root directory. It may hold null values for trees that matched
   * nothing, which is why matchRootPaths tests with containsKey rather than relying on get.
   */
  public static Map<Uri, String> rootPathsCache = null;

  public enum ScopedMode { SCOPED_UNKNOWN, SCOPED_ENABLED, SCOPED_DISABLED }


  public ExFile(String path)
  {
    super(path);
  }

  
  public ExFile(File dir, String name)
  {
    super(dir, name);
  }

  
  /**
   * Lists the children of the document that pathToUri maps the path to. The result is never null:
   * an empty array comes back when no granted tree covers the path or when resolving or listing
   * throws.
   */
  public static DocumentFile[] listFiles(String path)
  {
    Uri uri=pathToUri(path);
    if (uri==null)
      return new DocumentFile[0];

    DocumentFile[] dfiles=null;
    try
    {
      DocumentFile dir=DocumentFile.fromTreeUri(App.ctx(), uri);
      dfiles=dir.listFiles();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if (dfiles==null)
      dfiles=new DocumentFile[0];
    
    return dfiles;
  }
  
  
  /**
   * For paths that isWritable rejects and that map to a granted tree, existence means the provider
   * returns at least one row for the document id column. Any Exception, such as the provider
   * refusing an unknown document, counts as missing. Other Throwables close the cursor and
   * propagate. All other paths use File.exists.
   */
  @Override
  public boolean exists()
  {
    String path=getAbsolutePath();
    if (!isWritable(path))
    {
      Uri uri=pathToUri(path);
      if (uri!=null)
      {
        Cursor cursor = null;
        try
        {
          ContentResolver content=App.ctx().getContentResolver();
          cursor = content.query(uri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
          boolean result = (cursor.getCount() > 0);
          cursor.close();
          return result;
        }
        catch (Exception e)
        {
          if (cursor != null)
            cursor.close();
          return false;
        } 
        catch (Throwable e)
        {
          if (cursor != null)
            cursor.close();
          throw e;
        } 
      }
    }
    return super.exists();
  }
  
  
  /**
   * Returns null when the path is directly writable or no granted tree covers it. Callers such as
   * isDirectory use null as the signal to fall back to File methods.
   */
  public static DocumentFile getDocumentFile(File file)
  {
    String path=file.getAbsolutePath();
    if (!isWritable(path))
    {
      Uri uri=pathToUri(path);
      if (uri!=null)
        return DocumentFile.fromTreeUri(App.ctx(), uri);
    }
    return null;
  }


  @Override
  public boolean isDirectory()
  {
    DocumentFile df=getDocumentFile(this);
    return df!=null ? df.isDirectory() : super.isDirectory();
  }

  
  /**
   * Chooses its branch by isScoped rather than isWritable. In scoped mode each child name is
   * appended to this path to build an ExFile; an empty array, not null, means nothing was listed,
   * and any entry whose construction threw stays null in the array. In direct mode null is
   * returned when File.listFiles returns null.
   */
  @Override
  public ExFile[] listFiles()
  {
    ExFile [] result;
    if (isScoped())
    {
      String path=getAbsolutePath();
      DocumentFile[] dfiles=listFiles(path);
      result=new ExFile[dfiles.length];
      for (int i = 0; i < dfiles.length; i++)
      {
        try
        {
          String fullName=PathF.addEndSlash(path)+dfiles[i].getName();
          result[i]=new ExFile(fullName);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    } 
    else
    {
      File files[]=super.listFiles();
      if (files==null)
        return null;
      result=new ExFile[files.length];
      for (int i = 0; i < files.length; i++)
      {
        try
        {
          result[i]=new ExFile(files[i].getAbsolutePath());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return result;
  }


  /**
   * Below Android 10 direct access is assumed, and above it scoped access. On Android 10 itself,
   * holding write permission settles the mode by whether the storage root can be listed. Without
   * that permission the mode stays unknown and false is returned, so the check runs again on the
   * next call.
   */
  public static boolean isScoped()
  {
    if (scopedMode==ScopedMode.SCOPED_UNKNOWN)
    {
      int sdk=Build.VERSION.SDK_INT;
      if (sdk<Build.VERSION_CODES.Q)
        scopedMode=ScopedMode.SCOPED_DISABLED;
      else if (sdk>Build.VERSION_CODES.Q)
        scopedMode=ScopedMode.SCOPED_ENABLED;
      else if (ContextCompat.checkSelfPermission(App.ctx(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
      {
        // A listable storage root means direct file access still works.
        File[] files=Environment.getExternalStorageDirectory().listFiles();
        scopedMode=files!=null && files.length!=0 ? ScopedMode.SCOPED_DISABLED : ScopedMode.SCOPED_ENABLED;
      }
    }
    return scopedMode==ScopedMode.SCOPED_ENABLED;
  }


  /**
   * Chooses its route by isScoped only. The result is null when opening throws, or when in scoped
   * mode no granted tree covers the file.
   */
  public static InputStream getInputStream(File input)
  {
    InputStream res=null;
    try
    {
      if (!isScoped())
        res=new FileInputStream(input);
      else
      {
        Uri uri=pathToUri(input.getAbsolutePath());
        if (uri!=null)
          res=App.ctx().getContentResolver().openInputStream(uri);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }


  /**
   * For a path that is not directly writable and whose parent lies in a granted tree, any existing
   * document is deleted first so the name is free, then a new child document is created. Its MIME
   * type comes from the lowercased extension: "Data.ZIP" gives "zip" for the MimeTypeMap lookup,
   * and an unknown extension falls back to octet-stream. Any failure falls through to a
   * FileOutputStream, which may throw FileNotFoundException.
   */
  public static OutputStream getOutputStream(File output) throws FileNotFoundException
  {
    OutputStream res=null;
    String name=output.getAbsolutePath();
    String base=PathF.removeNameFromPath(name);
    if (!isWritable(name))
    {
      Uri treeUri=pathToUri(base);
      if (treeUri!=null)
      {
        ExFile tfile=new ExFile(name);
        if (tfile.exists())
          tfile.delete();
        ContentResolver content=App.ctx().getContentResolver();
        Uri childUri=null;
        try
        {
          String destName=PathF.pointToName(name);
          String ext_dest=PathF.getExt(destName).toLowerCase(Locale.US);
          String mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext_dest);
          if (mime==null)
            mime="application/octet-stream";
          childUri=DocumentsContract.createDocument(content,treeUri,mime,destName);
          if (childUri!=null)
            res=content.openOutputStream(childUri);
        }
        catch (Exception e)
        {
        }
      } 
    }
    if (res==null)
      res=new FileOutputStream(output);
    return res;
  }


  /**
   * Decides per parent directory but asks ExternalCard about the full name. For
   * "/storage/X/a/b.rar" the cached key is "/storage/X/a", so every file in that directory shares
   * the answer until the cache entry is replaced.
   */
  public static boolean isWritable(String name)
  {
    String d=PathF.removeNameFromPath(name);
    if (lastExtCardPath!=null && lastExtCardPath.equals(d))
      return false;
    if (lastNonExtCardPath!=null && lastNonExtCardPath.equals(d))
      return true;
    if (ExternalCard.isPathWritableBeforeElevation(name))
    {
      lastNonExtCardPath=d;
      return true;
    }
    else
    {
      lastExtCardPath=d;
      return false;
    }
  }


  /**
   * Creates the document through SAF and returns a raw file descriptor detached from its
   * ParcelFileDescriptor, so the caller owns it and must close it. -1 is returned for directly
   * writable paths, for paths with no covering tree, and for any creation or open failure.
   */
  public static int createExFile(String name)
  {
    ExFile exFile=new ExFile(name);
    String realName=exFile.getAbsolutePath();
    String base=PathF.removeNameFromPath(realName);
    if (!ExFile.isWritable(realName))
    {
      Uri treeUri=ExFile.pathToUri(base);
      if (treeUri!=null)
      {
        if (exFile.exists())
          exFile.delete();
        ContentResolver content=App.ctx().getContentResolver();
        Uri childUri=null;
        try
        {
          String destName=PathF.pointToName(name);
          String ext_dest=PathF.getExt(destName).toLowerCase(Locale.US);
          String mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext_dest);
          if (mime==null)
            mime="application/octet-stream";
          childUri=DocumentsContract.createDocument(content,treeUri,mime,destName);
          if (childUri==null)
            return -1;
          ParcelFileDescriptor fd=content.openFileDescriptor(childUri,"rw");
          return fd.detachFd();
        }
        catch (Exception e)
        {
          return -1;
        }
      } 
    }
    return -1;
  }

  
  @Override
  public boolean mkdir()
  {
    // An existing entry counts as success even when it is a file rather than a directory.
    if (exists())
      return true;

    String name=getAbsolutePath();
    String base=PathF.removeNameFromPath(name);
    if (!ExFile.isWritable(name))
    {
      Uri treeUri=ExFile.pathToUri(base);
      if (treeUri!=null)
      {
        try
        {
          ContentResolver content=App.ctx().getContentResolver();
          String destName=PathF.pointToName(name);
          String mime="vnd.android.document/directory";
          // The Uri returned by createDocument is ignored; success is judged by the exists check
          // that follows.
          DocumentsContract.createDocument(content,treeUri,mime,destName);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return exists();
      }
    }
    return super.mkdir();
  }


  /**
   * In the SAF branch any exception from the provider yields false.
   */
  @Override public boolean delete()
  {
    String path=getAbsolutePath();
    if (!isWritable(path))
    {
      Uri uri=pathToUri(path);
      if (uri!=null)
      {
        boolean res=false;
        try
        {
          ContentResolver content=App.ctx().getContentResolver();
          res=DocumentsContract.deleteDocument(content,uri);
        }
        catch (Exception e)
        {
        }
        return res;
      }
    }
    return super.delete();
  }


  /**
   * SAF is used only when neither the source nor the destination is directly writable and the
   * source maps to a tree. Within one parent the document is renamed to f.getName(). Across
   * parents moveDocument is used, which needs Android 7, and the document keeps its name. In both
   * cases the result is whether name_dst exists afterwards.
   */
  @Override
  public boolean renameTo(File f)
  {
    String name_src=getAbsolutePath();
    String name_dst=f.getAbsolutePath();

    if (isWritable(name_src) || isWritable(name_dst))
      return super.renameTo(f);

    Uri uri=pathToUri(name_src);
    if (uri==null)
      return super.renameTo(f);

    ContentResolver content=App.ctx().getContentResolver();

    String base_dst=PathF.removeNameFromPath(name_dst);
    try
    {
      String base_src=PathF.removeNameFromPath(name_src);
      if (base_src.equals(base_dst))
      {
        String dst_single_name=f.getName();
        DocumentsContract.renameDocument(content,uri,dst_single_name);
      }
      else
      {
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
          return false;
        Uri src_parent=pathToUri(base_src);
        Uri dst_parent=pathToUri(base_dst);
        if (src_parent!=null && dst_parent!=null)
          DocumentsContract.moveDocument(content,uri,src_parent,dst_parent);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    ExFile dst_file=new ExFile(name_dst);
    return dst_file.exists();
  }
  
    
  /**
   * Returns the first granted tree whose resolved directory contains the file. A trailing slash is
   * added to both sides, so "/a/bc" does not match a tree at "/a/b", while "/a/b" itself does.
   */
  public static Uri loadCardUri(String file)
  {
    ArrayList<ScopedDirItem> sc_dirs=getScopedList();
    for (ScopedDirItem sc_item : sc_dirs)
    {
      try
      {
        if (sc_item.dir.isEmpty()) // Skip items without a resolved path, as pathToUri does.
          continue;
        if (PathF.addEndSlash(file).startsWith(PathF.addEndSlash(sc_item.dir)))
          return sc_item.uri;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }
  

// Determines the root directory of a card behind a tree Uri.
// A marker file named after its root directory is created in every card's
// file directory, then these markers are looked up through the tree Uri.
// The root directory of the found marker is returned and cached.
  
  public static String matchRootPaths(Uri card_uri)
  {
    // Built lazily on first use, then shared by every call.
    if (rootPathsCache==null)
      rootPathsCache=new HashMap<>();
    String cache_path=rootPathsCache.get(card_uri);
    if (rootPathsCache.containsKey(card_uri)) // Do not replace with get here.
      return cache_path;
    
    ArrayList<ExDirItem> dirs=ExternalCard.getDirList();
    if (dirs.size()==0)
      return null;
    
    String result=null;
    
    // The file directory's path relative to the first card's root is assumed to be the same on
    // every card. For example, root "/storage/R" with fileDir "/storage/R/Android/x" gives
    // dir_over "Android/x".
    ExDirItem card1=dirs.get(0);
    if (card1.rootDir==null || card1.fileDir==null)
      return null;

    String rd=PathF.addEndSlash(card1.rootDir);
    if (rd.length()>=card1.fileDir.length())
      return null;

    String dir_over=card1.fileDir.substring(rd.length());

    for (ExDirItem card : dirs)
    {
      if (card.rootDir!=null && card.fileDir!=null)
      {
        try
        {
          // The marker name encodes the card root, so "/storage/R" becomes "path._storage_R".
          String file_name="path."+card.rootDir.replace('/','_');
          File f=new File(PathF.addEndSlash(card.fileDir)+file_name);
          f.createNewFile();
        }
        catch (IOException e) {}
      }
    }

    String uri_path=DocumentsContract.getTreeDocumentId(card_uri);
    int pos=uri_path.indexOf(':');
    // A tree id ending in ':', such as "V:", means a whole volume was chosen, so no separator is
    // needed. "V:Docs" gets "/" appended before the relative path.
    boolean user_select_root=pos+1==uri_path.length();
    if (!user_select_root)
      uri_path+="/";

    String uri_file_name=uri_path+PathF.addEndSlash(dir_over)+"path.";

    for (ExDirItem card : dirs)
    {
      if (card.rootDir!=null && card.fileDir!=null)
      {
        String obj_name=uri_file_name+card.rootDir.replace('/','_');
        Uri over_uri=DocumentsContract.buildDocumentUriUsingTree(card_uri, obj_name);
        DocumentFile root_dir=DocumentFile.fromTreeUri(App.ctx(), over_uri);
        // The first card whose marker exists under the tree determines the result.
        if (root_dir.exists())
        {
          result=card.rootDir;
          break;
        }
      }
    }
    // Null results are cached as well, so a tree that matched nothing is not probed again.
    rootPathsCache.put(card_uri,result);
    return result;
  }


  /**
   * Pairs a persisted tree Uri with its filesystem path from uriToPath. dir can be empty when no
   * root could be resolved, and lookups skip such items.
   */
  public static class ScopedDirItem
  {
    public String dir;
    public Uri uri;

    private ScopedDirItem() {}
  }

  /**
   * Rebuilt at most once per 5000 ms unless the cache was cleared. The timestamp is taken before
   * building. Only persisted trees with write permission are kept. The returned list is the shared
   * cache itself.
   */
  public static ArrayList<ScopedDirItem> getScopedList()
  {
    long curTime=System.currentTimeMillis();
    long ellapsed_time=curTime-lastScopedListTime;
    if (cachedScopedList!=null && ellapsed_time<5000)
      return cachedScopedList; // do not repeat too often.
    lastScopedListTime=curTime;

    ArrayList<ScopedDirItem> scoped_list=new ArrayList<>();
    ContentResolver cr=App.ctx().getContentResolver();
    List<UriPermission> perms=cr.getPersistedUriPermissions();
    for (UriPermission up : perms)
    {
      if (!up.isWritePermission())
        continue;

      ScopedDirItem item=new ScopedDirItem();
      item.uri=up.getUri();
      DocumentFile dir=DocumentFile.fromTreeUri(App.ctx(), item.uri);
      if (!dir.exists())
      {
        // A tree reported as missing is still kept if it refers to the primary storage.
        String tree_doc_id=DocumentsContract.getTreeDocumentId(item.uri);
        if (!tree_doc_id.contains(":primary"))
          continue;
      }
      item.dir=uriToPath(item.uri);
      scoped_list.add(item);
    }


    cachedScopedList=scoped_list;
    return scoped_list;
  }

  
  @SuppressLint("WrongConstant")
  public static void saveUriPermission(Uri treeUri, int flags)
  {
    if (treeUri!=null)
    {
      ContentResolver content=App.ctx().getContentResolver();
      // Only the read and write grant bits are passed on. Other bits in the result intent's flags,
      // such as the persistable flag, are masked away before the grant is persisted.
      content.takePersistableUriPermission(treeUri, (flags&(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
      cachedScopedList=null;
    }
  }


  /**
   * Returns null before Android 5 or when no granted tree contains the path. The document id is
   * built from the tree id. A path equal to the tree directory, ignoring case, uses the tree id
   * itself. Otherwise the remainder is appended: with tree id "V:Docs" at "/storage/V/Docs", the
   * path "/storage/V/Docs/a/b.rar" gives "V:Docs/a/b.rar", and with tree id "V:" at "/storage/V"
   * it gives "V:a/b.rar".
   */
  public static Uri pathToUri(String path)
  {
    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
      return null;

    Uri res_uri=null;
    String sub_name=null, uri_dir=null;
    
    ArrayList<ScopedDirItem> sc_dirs=getScopedList();
    for (ScopedDirItem sc_item : sc_dirs)
    {
      if (sc_item.dir.isEmpty()) // Skip items without a resolved path.
        continue;
      if (PathF.addEndSlash(path).startsWith(PathF.addEndSlash(sc_item.dir)))
      {
        res_uri=sc_item.uri;
        uri_dir=sc_item.dir;
        break;
      }
    }

    if (uri_dir!=null && res_uri!=null)
    {
      String uri_path=DocumentsContract.getTreeDocumentId(res_uri);
      
      if (uri_dir.equalsIgnoreCase(path))
        sub_name=uri_path;
      else
      {
        String uri_dir_end=PathF.addEndSlash(uri_dir);
        sub_name=path.substring(uri_dir_end.length());
        int pos=uri_path.indexOf(':');
        boolean user_select_root=pos+1==uri_path.length();
        if (!user_select_root)
          sub_name=uri_path+"/"+sub_name;
        else
          sub_name=uri_path+sub_name;
      }

      return DocumentsContract.buildDocumentUriUsingTree(res_uri, sub_name);
    }
    return null;
  }

  
  /**
   * Splits the tree document id at ':' into a volume and a relative path. "primary:Download"
   * becomes the external storage directory plus "/Download". Other volumes are tried in order: a
   * card root containing the volume name, then marker matching, then the second card's root. When
   * nothing matches, only the relative path is returned, and "" is returned when the id splits
   * into nothing.
   */
  public static String uriToPath(Uri uri)
  {
    String subPathDoc=DocumentsContract.getTreeDocumentId(uri);
    String[] split=subPathDoc.split(":");
    if (split.length==0)
      return "";
    String subPath=split.length<2 ? "" : split[1];
    String rootPath;
    if (!split[0].equals("primary"))
    {
      rootPath="";
      ArrayList<ExternalCard.ExDirItem> card_dirs=ExternalCard.getDirList();
      for (ExternalCard.ExDirItem di : card_dirs)
      {
        if (di.rootDir!=null && di.rootDir.contains(split[0]))
        {
          rootPath=di.rootDir;
          break;
        }
      }
      if (rootPath.isEmpty())
      {
        String root_match=matchRootPaths(uri);
        if (root_match!=null)
          rootPath=root_match;
      }
      if (rootPath.isEmpty() && card_dirs.size()>1)
        rootPath=card_dirs.get(1).rootDir; // Expecting it is not "primary" storage, use a second card path.
    }
    else
      rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
    if (!subPath.isEmpty())
      rootPath=PathF.addEndSlash(rootPath);
    return rootPath+subPath;
  }


  /**
   * Opens the system tree picker restricted to local storage. The picker's result arrives with
   * resultSource; a failure to start it is only logged.
   */
  @TargetApi(21)
  public static void openDocTree(Activity ctx, int resultSource)
  {
    try
    {
      Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
      i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
      ctx.startActivityForResult(i,resultSource);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  
  public static boolean isElevateInProcess()
  {
    return elevateInProcess;
  }

  
  /**
   * From Android 7 on, access is requested for the volume holding basePath: Android 10 and later
   * use the tree picker, while Android 7 to 9 ask for the whole volume. If no volume is found,
   * nothing starts and elevateInProcess is unchanged. Earlier versions show ExFileInfo under
   * request code 39 and pass requestCode as "resint"; the code-39 handlers later open the doc tree
   * with it.
   */
  public static void elevate(String basePath, Activity host, int requestCode)
  {
    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
    {
      StorageManager sm=host.getSystemService(StorageManager.class);
      if (sm!=null)
      {
        StorageVolume volume=sm.getStorageVolume(new File(basePath));
        if (volume!=null)
        {
          Intent intent=null;
          if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
          {
            Toast.makeText(host,R.string.file_access_card_info,Toast.LENGTH_SHORT).show();
            intent=volume.createOpenDocumentTreeIntent();
          } 
          else
            intent=volume.createAccessIntent(null);
          if (intent!=null)
          {
            try
            {
              elevateInProcess=true;
              host.startActivityForResult(intent, requestCode);
            }
            catch (ActivityNotFoundException e)
            {
              Toast.makeText(host, "SDCARD ERR01/ELEVATE API24+", Toast.LENGTH_LONG).show();
              elevateInProcess=false;
            }
          }
        }
      }
    } 
    else // Before Android 7.
    {
      try
      {
        elevateInProcess=true;
        Intent i=new Intent(host, ExFileInfo.class);
        i.putExtra("resint", requestCode);
        host.startActivityForResult(i, 39);
      }
      catch (ActivityNotFoundException e)
      {
        Toast.makeText(host, "SDCARD ERR02/ELEVATE API23-", Toast.LENGTH_LONG).show();
        elevateInProcess=false;
      }
    }
  }
  
  
  public static String requireElevation(String path)
  {
    return requireElevation(new String[]{path});
  }


  /**
   * Returns the first path that still needs a grant. Null is returned below Android 5, for an
   * empty array, or when the first path already lies in a granted tree, in which case the
   * remaining paths are not checked.
   */
  public static String requireElevation(String[] paths)
  {
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    {
      if (paths==null || paths.length<1)
        return null;
      if (loadCardUri(paths[0])==null)
        for (String p : paths)
          if (!isWritable(p))
            return p;
    }
    return null;
  }


  /**
   * Picks the granted directory with the lowest score, where the score is its length plus 100
   * unless the card index is 0 and the directory contains the first card's root. For example,
   * "/storage/A" under card 0 scores 10, while "/storage/B/x" scores 112. Null is returned when
   * there are no trees or no cards; an item whose check throws, such as one with a null root, is
   * skipped.
   */
  public static String getScopedStartDir() // Used when access to all card volumes is canceled.
  {
    String scAuto=null; // Scoped folder.
    int nAutoScore=10000; // Minimum score what considered a path as best match.
    ArrayList<ScopedDirItem> sc_dirs=getScopedList();
    ArrayList<ExDirItem> car_dirs=ExternalCard.getDirList();
    for (ScopedDirItem sc_item : sc_dirs)
    {
      for (int card_index=0;card_index<car_dirs.size();card_index++)
      {
        try
        {
          ExDirItem card_item=car_dirs.get(card_index);

          int lenItem=sc_item.dir.length();
          if (card_index!=0 || !sc_item.dir.contains(card_item.rootDir))
            lenItem+=100; // Prefer first matched card.

          if (lenItem<nAutoScore)
          {
            nAutoScore=lenItem;
            scAuto=sc_item.dir;
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return scAuto;
  }


  /**
   * Handles only code 33. On a grant it persists the tree and closes the Browse activity. It
   * returns true even on cancel, so the caller treats the result as consumed.
   */
  public static boolean onActivityResult(Browse a, int requestCode, int resultCode, Intent resultIntent)
  {
    if (requestCode!=33)
      return false;

    elevateInProcess=false;
    if (resultCode==Activity.RESULT_OK && resultIntent!=null)
    {
      Uri treeUri = resultIntent.getData();
      saveUriPermission(treeUri, resultIntent.getFlags());
      a.finish();
    }
    return true;
  }


  /**
   * On code 34 a granted tree is persisted and processing resumes, while anything else finishes
   * the command. On code 39 the explanation screen's OK opens the tree picker with the echoed
   * code, and cancel finishes. True is returned only for these two codes.
   */
  public static boolean onActivityResult(BackgroundCommand a, int requestCode, int resultCode, Intent resultIntent)
  {
    boolean result;
    if (result=requestCode==34)
    {
      elevateInProcess=false;
      boolean need_finish=true;
      if (resultCode==Activity.RESULT_OK && resultIntent!=null)
      {
        Uri treeUri=resultIntent.getData();
        if (treeUri!=null)
        {
          saveUriPermission(treeUri, resultIntent.getFlags());
          need_finish=false;
          a.startProcessing();
        }
      }
      if (need_finish)
        a.finish();
    }
    else 
      if (result=requestCode==39)
      {
        if (resultCode==Activity.RESULT_OK && resultIntent!=null)
          openDocTree(a, resultIntent.getIntExtra("resint", 0));
        else
        {
          elevateInProcess=false;
          a.finish();
        }
      }
    return result;
  }


  /**
   * After a grant, the action that needed access is re-run: 31 asks for a new folder, 32 asks to
   * rename, and 33 navigates to the granted directory. saveUriPermission runs before the null
   * check, which is possible because it ignores a null Uri.
   */
  public static boolean onActivityResult(MainActivity a, int requestCode, int resultCode, Intent resultIntent)
  {
    if (requestCode==39)
    {
      if (resultCode==Activity.RESULT_OK && resultIntent!=null)
        openDocTree(a, resultIntent.getIntExtra("resint", 0));
      else
        elevateInProcess=false;
      return true;
    }
    switch (requestCode)
    {
      case 31:
      case 32:
      case 33:
        elevateInProcess=false;
        if (resultCode==Activity.RESULT_OK && resultIntent!=null)
        {
          Uri treeUri=resultIntent.getData();
          saveUriPermission(treeUri, resultIntent.getFlags());
          if (treeUri!=null)
          {
            if (requestCode==31)
              NewFolder.askNewFolder(a, a.listViewer.curDir);
            if (requestCode==32)
            {
              FileListViewer activeLv=a.listViewer;
              CmdRename.askRename(a, activeLv);
            }
            if (requestCode==33)
            {
              FileListViewer activeLv=a.listViewer;
              String scDir=uriToPath(treeUri);
              activeLv.setDir(scDir);
              activeLv.readFilesScoped(null, false);
            }
          }
        }
        // If access is refused, the viewer falls back to the best already-granted directory; with
        // no fallback, or one equal to the current directory, the activity closes.
        if (resultCode==Activity.RESULT_CANCELED && requestCode==33)
        {
          // Simply set current dir on a first card if access is denied.
          String scDir=getScopedStartDir();
          if (scDir==null || scDir.equals(a.listViewer.getDir()))
          {
            Toast.makeText(a, R.string.file_access_card_info, Toast.LENGTH_LONG).show();
            a.finish();
          }
          else
          {
            a.listViewer.setDir(scDir);
            a.listViewer.readFilesScoped(null, false);
          }
        }
        return true;
      default:
        return false;
    }
  }
  
  
  /**
   * Returns a detached raw descriptor that the caller owns, opened "rw" for output and "r"
   * otherwise. -1 is returned for directly writable paths, for paths with no covering tree, or
   * when opening fails.
   */
  public static int openExFile(String name, boolean output)
  {
    File file=new File(name);
    String filePath=file.getAbsolutePath();
    if (!isWritable(filePath))
    {
      Uri uri=pathToUri(filePath);
      if (uri!=null)
      {
        try
        {
          ContentResolver content=App.ctx().getContentResolver();
          ParcelFileDescriptor fd=content.openFileDescriptor(uri, output ? "rw" : "r");
          return fd.detachFd();
        }
        catch (Exception e)
        {
          return -1;
        }
      } 
    }
    return -1;
  }
  

  /**
   * Collects only child names, as an empty array when the path has no granted tree.
   */
  public static String [] readDir(String path)
  {
    DocumentFile [] ent=ExFile.listFiles(path);
    ArrayList<String> files=new ArrayList<>();
    for (DocumentFile de : ent)
      files.add(de.getName());
    return files.toArray(new String[0]);
  }



}
