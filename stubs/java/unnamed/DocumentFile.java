// Stand-in for androidx DocumentFile: the same type as o9, under its readable name.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract.Document;

public class DocumentFile extends o9
{
  DocumentFile(Context context, Uri uri)
  {
    super(context, uri);
  }

  public String getName()
  {
    return b();
  }

  public boolean isDirectory()
  {
    return c();
  }

  public long length()
  {
    return e();
  }

  public long lastModified()
  {
    return queryLong(Document.COLUMN_LAST_MODIFIED);
  }
}
