// Stand-in for androidx core's ActivityCompat: requestPermissions lets the framework Activity ask; its onRequestPermissionsResult answers.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat
{
  public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
  {
    activity.requestPermissions(permissions, requestCode);
  }
}
