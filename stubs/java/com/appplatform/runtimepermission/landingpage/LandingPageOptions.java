// Stand-in for the permission SDK's LandingPageOptions: no landing page is shown.
package com.appplatform.runtimepermission.landingpage;

public class LandingPageOptions {
  public LandingPageOptions setAllowCancelOnTouchOutside(boolean allow) {
    return this;
  }
}
