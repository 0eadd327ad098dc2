// Stand-in for the system's ContentResolver query path: Robolectric's ContentResolver with the 5- and 6-argument query handed to documents providers in their Bundle form.
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class ShadowDocsContentResolver extends ShadowContentResolver
{
  @Implementation
  @Override
  protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    return query(uri,projection,selection,selectionArgs,sortOrder,null);
  }

  @Implementation
  @Override
  protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal)
  {
    ContentProvider p=getProvider(uri);
    if (p instanceof DocumentsProvider)
      return p.query(uri,projection,ContentResolver.createSqlQueryBundle(selection,selectionArgs,sortOrder),signal);
    // Other providers keep Robolectric's path, whereas the system ContentResolver hands the
    // bundled arguments to every provider.
    return super.query(uri,projection,selection,selectionArgs,sortOrder,signal);
  }
}
