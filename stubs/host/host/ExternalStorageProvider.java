// Stand-in for the system's external storage documents provider (com.android.externalstorage.documents): real files under Environment.getExternalStorageDirectory().
package host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ExternalStorageProvider extends DocumentsProvider
{
  public static final String AUTHORITY="com.android.externalstorage.documents";
  /**
   * Only this one primary volume is served as a root, while the system provider also lists
   * removable volumes as further roots.
   */
  static final String ROOT="primary";
  static final String[] ROOT_COLS={Root.COLUMN_ROOT_ID,Root.COLUMN_FLAGS,Root.COLUMN_TITLE,Root.COLUMN_DOCUMENT_ID,Root.COLUMN_AVAILABLE_BYTES};
  static final String[] DOC_COLS={Document.COLUMN_DOCUMENT_ID,Document.COLUMN_MIME_TYPE,Document.COLUMN_DISPLAY_NAME,
                                  Document.COLUMN_LAST_MODIFIED,Document.COLUMN_FLAGS,Document.COLUMN_SIZE};

  @Override
  public boolean onCreate()
  {
    return true;
  }

  static File base()
  {
    return Environment.getExternalStorageDirectory().getAbsoluteFile();
  }

  static File toFile(String docId) throws FileNotFoundException
  {
    if (!docId.startsWith(ROOT+":"))
      throw new FileNotFoundException(docId);
    String sub=docId.substring(ROOT.length()+1);
    return sub.isEmpty() ? base() : new File(base(),sub);
  }

  static String toDocId(File f)
  {
    String basePath=base().getPath(), p=f.getAbsolutePath();
    return ROOT+":"+(p.equals(basePath) ? "" : p.substring(basePath.length()+1));
  }

  @Override
  public Cursor queryRoots(String[] projection)
  {
    MatrixCursor c=new MatrixCursor(projection!=null ? projection : ROOT_COLS);
    c.newRow().add(Root.COLUMN_ROOT_ID,ROOT)
      .add(Root.COLUMN_FLAGS,Root.FLAG_SUPPORTS_CREATE|Root.FLAG_SUPPORTS_IS_CHILD|Root.FLAG_LOCAL_ONLY)
      .add(Root.COLUMN_TITLE,"Internal storage").add(Root.COLUMN_DOCUMENT_ID,ROOT+":")
      .add(Root.COLUMN_AVAILABLE_BYTES,base().getUsableSpace());
    return c;
  }

  static void addRow(MatrixCursor c, File f)
  {
    String mime=Document.MIME_TYPE_DIR;
    int flags=Document.FLAG_SUPPORTS_DELETE|Document.FLAG_SUPPORTS_RENAME|Document.FLAG_SUPPORTS_MOVE;
    if (f.isDirectory())
      flags|=Document.FLAG_DIR_SUPPORTS_CREATE;
    else
    {
      flags|=Document.FLAG_SUPPORTS_WRITE;
      String name=f.getName();
      int dot=name.lastIndexOf('.');
      mime=dot<0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot+1).toLowerCase(Locale.US));
      if (mime==null)
        mime="application/octet-stream";
    }
    c.newRow().add(Document.COLUMN_DOCUMENT_ID,toDocId(f)).add(Document.COLUMN_MIME_TYPE,mime)
      .add(Document.COLUMN_DISPLAY_NAME,f.getName()).add(Document.COLUMN_LAST_MODIFIED,f.lastModified())
      .add(Document.COLUMN_FLAGS,flags).add(Document.COLUMN_SIZE,f.length());
  }

  @Override
  public Cursor queryDocument(String docId, String[] projection) throws FileNotFoundException
  {
    File f=toFile(docId);
    if (!f.exists())
      throw new FileNotFoundException("Missing file for "+docId);
    MatrixCursor c=new MatrixCursor(projection!=null ? projection : DOC_COLS);
    addRow(c,f);
    return c;
  }

  @Override
  public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) throws FileNotFoundException
  {
    MatrixCursor c=new MatrixCursor(projection!=null ? projection : DOC_COLS);
    File[] list=toFile(parentId).listFiles();
    if (list!=null)
      for (File f : list)
        addRow(c,f);
    return c;
  }

  @Override
  public ParcelFileDescriptor openDocument(String docId, String mode, CancellationSignal signal) throws FileNotFoundException
  {
    return ParcelFileDescriptor.open(toFile(docId),ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException
  {
    File dir=toFile(parentId);
    boolean isDir=Document.MIME_TYPE_DIR.equals(mimeType);
    int dot=displayName.lastIndexOf('.');
    String name=isDir || dot<0 ? displayName : displayName.substring(0,dot), ext=displayName.substring(name.length());
    File f=new File(dir,displayName);
    for (int n=1;f.exists();n++)
      f=new File(dir,name+" ("+n+")"+ext);
    try
    {
      if (isDir ? !f.mkdir() : !f.createNewFile())
        throw new IllegalStateException("Failed to create "+f);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Failed to create "+f,e);
    }
    return toDocId(f);
  }

  @Override
  public String renameDocument(String docId, String displayName) throws FileNotFoundException
  {
    File f=toFile(docId), to=new File(f.getParentFile(),displayName);
    if (!f.renameTo(to))
      throw new IllegalStateException("Failed to rename "+docId);
    return toDocId(to);
  }

  static boolean remove(File f)
  {
    File[] list=f.listFiles();
    if (list!=null)
      for (File c : list)
        remove(c);
    return f.delete();
  }

  @Override
  public void deleteDocument(String docId) throws FileNotFoundException
  {
    if (!remove(toFile(docId)))
      throw new IllegalStateException("Failed to delete "+docId);
  }

  @Override
  public String moveDocument(String docId, String sourceParentId, String targetParentId) throws FileNotFoundException
  {
    File f=toFile(docId), to=new File(toFile(targetParentId),f.getName());
    if (!f.renameTo(to))
      throw new IllegalStateException("Failed to move "+docId);
    return toDocId(to);
  }

  @Override
  public boolean isChildDocument(String parentId, String docId)
  {
    return docId.startsWith(parentId) && (parentId.endsWith(":") || docId.length()==parentId.length() || docId.charAt(parentId.length())=='/');
  }
}
