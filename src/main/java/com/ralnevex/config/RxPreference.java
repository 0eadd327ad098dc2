/*
 * Reads ad placement switches, unit ids, priority and splash mode from RxConfigApp strings through
 * one process-wide instance, and get() returns null until init has run. Text values fall back to
 * the given default. Numeric values fall back to 0, and so does text that is not a number.
 */
package com.ralnevex.config;

import android.content.Context;

import com.rxconfig.app.RxConfigApp;

/**
 * Ad settings from remote config. A key without a value gives the default.
 */
public class RxPreference {
  private static RxPreference instance;

  public enum AdPosition {
    /**
     * getValue gives the lowercase key text of each position.
     */
    SPLASH("splash"), NT_HOME("nt_home"), IT_ALL_APP("it_all_app"), IT_JUNK("it_junk"), EXIT_APP("exit_app");

    private final String value;

    AdPosition(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  public static void init(Context context) {
    instance = new RxPreference();
  }

  public static RxPreference get() {
    return instance;
  }

  private String value(String key, String def) {
    String v = RxConfigApp.getString(key);
    return v == null || v.isEmpty() ? def : v;
  }

  private int intValue(String key) {
    try {
      // A value of "3" sets both bits, "1" gives a live placement without AdMob, and "abc" gives
      // 0.
      return Integer.parseInt(value(key, "0"));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * A live key holds two bits: 1 for the placement, 2 for the AdMob network. Without a configured
   * value a placement is off.
   */
  public boolean isLivePlacement(String key) {
    return (intValue(key) & 1) != 0;
  }

  public boolean isLiveAdMob(String key) {
    return (intValue(key) & 2) != 0;
  }

  public String getAdMobUnitId(String key, String fallback) {
    return value(key, fallback);
  }

  public String getPriority() {
    return value("ad_priority", "admob");
  }

  public int getSplashTypeShow() {
    return intValue("splash_type_show");
  }
}
