// Stand-in for Firebase Analytics: events and screens go to android.util.Log only.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
  static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  /**
   * Only written to Logcat; Firebase Analytics uploads events to its servers.
   */
  public void logEvent(String name, Bundle params) {
    Log.d("FirebaseAnalytics", "event " + name + " " + params);
  }

  public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
    Log.d("FirebaseAnalytics", "screen " + screenName);
  }
}
