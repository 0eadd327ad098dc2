// Stand-in for Firebase's FirebaseInstanceId: a locally made id for this process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
  static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  /**
   * New in each process; Firebase keeps the id across runs.
   */
  final String id = UUID.randomUUID().toString();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getId() {
    return id;
  }
}
