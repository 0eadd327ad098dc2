/*
 * Receives push messaging callbacks. Incoming messages get only the base handling. When a new
 * token arrives, it stores the token with the sender id from the default Firebase app and records
 * a register event carrying the token, instance id, sender id and current time in milliseconds.
 */
package com.ralnevex.rar;

import app.fenvavia.Firelytic;
import app.fenvavia.event.FirelyticEvent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MyMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        try {
            String fcmId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
            Firelytic.instance().saveToken(fcmId, token);

            FirelyticEvent.with(this).action(Firelytic.ACTION_REGISTER)
                    .addParam(Firelytic.FcmConstants.KEY_FCM_TOKEN, token)
                    .addParam(Firelytic.FcmConstants.KEY_FCM_INSTANCE_ID, FirebaseInstanceId.getInstance().getId())
                    .addParam(Firelytic.FcmConstants.KEY_FCM_ID, fcmId)
                    .addParam(Firelytic.FcmConstants.FCM_CREATED, (new Date()).getTime())
                    .record();
        } catch (Exception e) {
            // Any failure is only logged, so the token may go unrecorded.
            e.printStackTrace();
        }
    }
}
