// Stand-in for the permission SDK's PermissionOptions: the permissions to ask for and who hears the answer.
package com.appplatform.runtimepermission;

import android.app.Activity;

import com.appplatform.runtimepermission.landingpage.LandingPageOptions;

public class PermissionOptions {
  String[] permissions;
  PermissionListener listener;

  public PermissionOptions setPermissions(Activity activity, String... permissions) {
    this.permissions = permissions;
    return this;
  }

  public PermissionOptions setPermissionListener(PermissionListener listener) {
    this.listener = listener;
    return this;
  }

  public PermissionOptions setLandingPageOptions(LandingPageOptions options) {
    return this;
  }

  public PermissionListener getPermissionListener() {
    return listener;
  }
}
