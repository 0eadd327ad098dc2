// Stand-in for the permission SDK's PermissionChecker: onAllow when held, else the system request (code 1000).
package com.appplatform.runtimepermission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionChecker {
  final PermissionOptions options;

  public PermissionChecker(PermissionOptions options) {
    this.options = options;
  }

  public void checkWithLandingPage(Activity activity) {
    for (String p : options.permissions)
      if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
        activity.requestPermissions(options.permissions, 1000);
        return;
      }
    options.listener.onAllow();
  }
}
