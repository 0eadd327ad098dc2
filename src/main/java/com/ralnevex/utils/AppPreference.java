/*
 * Wraps a private SharedPreferences file behind one process-wide instance. init must run before
 * getInstance returns anything but null. Reads fall back to false and 0. Writes use apply, so they
 * are saved in the background but are seen by later reads at once.
 */
package com.ralnevex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App flags kept in their own SharedPreferences file: the rated flag and the resume counter.
 */
public class AppPreference {
  private static AppPreference instance;
  private final SharedPreferences prefs;

  private AppPreference(Context context) {
    prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
  }

  public static void init(Context context) {
    instance = new AppPreference(context);
  }

  public static AppPreference getInstance() {
    return instance;
  }

  public boolean isRated() {
    return prefs.getBoolean("is_rated", false);
  }

  public void setIsRated(boolean rated) {
    prefs.edit().putBoolean("is_rated", rated).apply();
  }

  public int getNumberResumeMain() {
    return prefs.getInt("number_resume_main", 0);
  }

  public void setNumberResumeMain(int number) {
    prefs.edit().putInt("number_resume_main", number).apply();
  }
}
