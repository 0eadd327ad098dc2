// Stand-in for the permission SDK's PermissionListener.
package com.appplatform.runtimepermission;

public interface PermissionListener {
  void onAllow();

  void onDeny();
}
