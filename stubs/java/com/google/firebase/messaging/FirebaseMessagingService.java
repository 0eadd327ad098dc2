// Stand-in for Firebase's FirebaseMessagingService: no push; the first start hands a locally made token to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  public void onNewToken(String token) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A random token is saved once here; Firebase obtains its token from its servers and can
    // refresh it.
    SharedPreferences prefs = getSharedPreferences("fcm_token", MODE_PRIVATE);
    if (!prefs.contains("token")) {
      String token = UUID.randomUUID().toString();
      prefs.edit().putString("token", token).apply();
      onNewToken(token);
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
