// Stand-in for Firebase's FirebaseApp: a local app object, no Google services.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  static FirebaseApp instance;
  final FirebaseOptions options = new FirebaseOptions();

  public static FirebaseApp initializeApp(Context context) {
    instance = new FirebaseApp();
    return instance;
  }

  /**
   * Null before initializeApp here; Firebase throws IllegalStateException instead.
   */
  public static FirebaseApp getInstance() {
    return instance;
  }

  public FirebaseOptions getOptions() {
    return options;
  }
}
