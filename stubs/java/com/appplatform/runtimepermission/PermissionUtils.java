// Stand-in for the permission SDK's PermissionUtils: turns the request result into onAllow or onDeny.
package com.appplatform.runtimepermission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
  public static void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grants,
                                                PermissionListener listener) {
    boolean allowed = grants.length > 0;
    for (int g : grants)
      allowed &= g == PackageManager.PERMISSION_GRANTED;
    if (allowed)
      listener.onAllow();
    else
      listener.onDeny();
  }
}
