// Stand-in for the remote-config SDK's RxConfigApp: no remote configuration, readers keep their defaults.
package com.rxconfig.app;

import android.content.Context;

public class RxConfigApp {
  public static void initialize(Options options) {
  }

  public static String getString(String key) {
    return null;
  }

  public static class Options {
    public Options(Context context) {
    }

    public Options appCode(String appCode) {
      return this;
    }
  }
}
