// Stand-in for androidx DocumentFile (obfuscated name): a tree document read through DocumentsContract and the ContentResolver.
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.util.ArrayList;

public class o9
{
  final Context context;
  final Uri uri;

  o9(Context context, Uri uri)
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

  public static o9 a(Context context, Uri treeUri)
  {
    return new o9(context, documentUri(treeUri));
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

  // exists
  public boolean a()
  {
    return query(Document.COLUMN_DOCUMENT_ID)!=null;
  }

  // getName
  public String b()
  {
    return query(Document.COLUMN_DISPLAY_NAME);
  }

  // isDirectory
  public boolean c()
  {
    return Document.MIME_TYPE_DIR.equals(query(Document.COLUMN_MIME_TYPE));
  }

  // length
  public long e()
  {
    return queryLong(Document.COLUMN_SIZE);
  }

  // listFiles
  public o9[] f()
  {
    ArrayList<Uri> list=children();
    o9[] res=new o9[list.size()];
    for (int i=0; i<res.length; i++)
      res[i]=new o9(context, list.get(i));
    return res;
  }
}
