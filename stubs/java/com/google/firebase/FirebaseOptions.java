// Stand-in for Firebase's FirebaseOptions: no project is configured, so the sender id is empty.
package com.google.firebase;

public class FirebaseOptions {
  public String getGcmSenderId() {
    return "";
  }
}
