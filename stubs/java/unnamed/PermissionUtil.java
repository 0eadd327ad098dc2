// Stand-in for androidx core's ContextCompat: hands on to the framework Context.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PermissionUtil
{
  public static int checkPermission(Context context, String permission)
  {
    return context.checkSelfPermission(permission);
  }

  public static int checkSelfPermission(Context context, String permission)
  {
    return context.checkSelfPermission(permission);
  }

  public static int getColorValue(Context context, int id)
  {
    return context.getColor(id);
  }

  public static Drawable getDrawableValue(Context context, int id)
  {
    return context.getDrawable(id);
  }
}
