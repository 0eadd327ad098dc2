// Stand-in for androidx core's ActivityCompat.requestPermissions: the framework Activity asks, its onRequestPermissionsResult answers.
package unnamed;

import android.app.Activity;

public class PermissionRequester
{
  public static void requestPermission(Activity activity, String[] permissions, int requestCode)
  {
    activity.requestPermissions(permissions, requestCode);
  }
}
