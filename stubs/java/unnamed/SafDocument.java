// Stand-in for androidx DocumentFile: the same type as DocumentFile and o9, made by fromUri (fromTreeUri).
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class SafDocument extends DocumentFile
{
  SafDocument(Context context, Uri uri)
  {
    super(context, uri);
  }

  public static SafDocument fromUri(Context context, Uri treeUri)
  {
    return new SafDocument(context, documentUri(treeUri));
  }

  public boolean exists()
  {
    return a();
  }

  public SafDocument[] listFiles()
  {
    ArrayList<Uri> list=children();
    SafDocument[] res=new SafDocument[list.size()];
    for (int i=0; i<res.length; i++)
      res[i]=new SafDocument(context, list.get(i));
    return res;
  }
}
