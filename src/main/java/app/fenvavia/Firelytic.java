/*
 * Keeps one process-wide tracker whose state lives in a private SharedPreferences file named
 * "firelytic": one boolean per action code, stored under "recorded_" plus the code, and the FCM
 * sender id and token. initialize must run before instance() is used, because instance() returns
 * null until then. Each later call of initialize replaces the tracker. The typed checks all read
 * through isRecorded, so an action counts as recorded once setRecorded has been called with its
 * code.
 */
package app.fenvavia;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

/**
 * Install and FCM event tracking. The recorded flags and the token are kept in SharedPreferences,
 * so once an event is recorded its flag stays set.
 */
public class Firelytic {
  /**
   * Action codes become part of the preference key, so renumbering one leaves its stored flag
   * under the old key.
   */
  public static final int ACTION_INSTALL_REFERRER = 0;
  public static final int ACTION_REGISTER = 1;
  public static final int ACTION_USER_INFO = 2;

  private static Firelytic instance;
  private final SharedPreferences prefs;

  public static class FcmConstants {
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_FCM_INSTANCE_ID = "fcm_instance_id";
    public static final String KEY_FCM_ID = "fcm_id";
    public static final String FCM_CREATED = "fcm_created";
  }

  public static class Options {
    final Context context;

    public Options(Context context, String devKey) {
      this.context = context;
    }

    public Options firebaseApp(FirebaseApp app) {
      return this;
    }
  }

  private Firelytic(Options options) {
    prefs = options.context.getSharedPreferences("firelytic", Context.MODE_PRIVATE);
  }

  public static void initialize(Options options) {
    instance = new Firelytic(options);
  }

  public static Firelytic instance() {
    return instance;
  }

  /**
   * For ACTION_REGISTER this reads "recorded_1"; an action that was never set reads false.
   */
  public boolean isRecorded(int action) {
    return prefs.getBoolean("recorded_" + action, false);
  }

  public void setRecorded(int action) {
    prefs.edit().putBoolean("recorded_" + action, true).apply();
  }

  public boolean isInstallReferrerRecorded() {
    return isRecorded(ACTION_INSTALL_REFERRER);
  }

  public boolean isRegisteredOnServer() {
    return isRecorded(ACTION_REGISTER);
  }

  public boolean isUserInfoRecorded() {
    return isRecorded(ACTION_USER_INFO);
  }

  public void saveToken(String fcmSenderId, String token) {
    prefs.edit().putString(FcmConstants.KEY_FCM_ID, fcmSenderId).putString(FcmConstants.KEY_FCM_TOKEN, token).apply();
  }
}
