// Stand-in for the app-platform SDK's AppPlatformManager: nothing to set up.
package com.appplatform.commons;

import android.content.Context;

public class AppPlatformManager {
  static final AppPlatformManager INSTANCE = new AppPlatformManager();

  public static void init(Context context) {
  }

  public static AppPlatformManager getInstance() {
    return INSTANCE;
  }

  public void setEnableLogging(boolean enable) {
  }
}
