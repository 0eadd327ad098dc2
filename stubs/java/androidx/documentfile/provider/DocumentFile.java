// Stand-in for androidx DocumentFile: a tree document read through DocumentsContract and the ContentResolver.
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.util.ArrayList;

public class DocumentFile
{
  final Context context;
  final Uri uri;

  DocumentFile(Context context, Uri uri)
  {
    this.context=context;
    this.uri=uri;
  }

  // A tree Uri stands for its root document; a document Uri under a tree stays that document.
  static Uri documentUri(Uri uri)
  {
    String id;
    try
    {
      id=DocumentsContract.getDocumentId(uri);
    }
    catch (IllegalArgumentException e)
    {
      id=DocumentsContract.getTreeDocumentId(uri);
    }
    return DocumentsContract.buildDocumentUriUsingTree(uri, id);
  }

  public static DocumentFile fromTreeUri(Context context, Uri treeUri)
  {
    return new DocumentFile(context, documentUri(treeUri));
  }

  String query(String column)
  {
    try (Cursor c=context.getContentResolver().query(uri, new String[] {column}, null, null, null))
    {
      return c!=null && c.moveToFirst() ? c.getString(0) : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  long queryLong(String column)
  {
    try
    {
      return Long.parseLong(query(column));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  ArrayList<Uri> children()
  {
    ArrayList<Uri> res=new ArrayList<>();
    Uri list=DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
    try (Cursor c=context.getContentResolver().query(list, new String[] {Document.COLUMN_DOCUMENT_ID}, null, null, null))
    {
      while (c!=null && c.moveToNext())
        res.add(DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0)));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }

  public boolean exists()
  {
    return query(Document.COLUMN_DOCUMENT_ID)!=null;
  }

  public String getName()
  {
    return query(Document.COLUMN_DISPLAY_NAME);
  }

  public boolean isDirectory()
  {
    return Document.MIME_TYPE_DIR.equals(query(Document.COLUMN_MIME_TYPE));
  }

  public long length()
  {
    return queryLong(Document.COLUMN_SIZE);
  }

  public long lastModified()
  {
    return queryLong(Document.COLUMN_LAST_MODIFIED);
  }

  public DocumentFile[] listFiles()
  {
    ArrayList<Uri> list=children();
    DocumentFile[] res=new DocumentFile[list.size()];
    for (int i=0; i<res.length; i++)
      res[i]=new DocumentFile(context, list.get(i));
    return res;
  }
}
