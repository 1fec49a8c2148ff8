/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the sender, the data payload
 * converted to JSON, the notification title and body, and each refreshed token. Apart from the
 * sender line, logging happens only while egret.LOGSWITCH is set, and no message is acted on or
 * passed on.
 */
package com.prinotor.lmmjyqw;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Firebase", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The payload's string key/value map is wrapped in a JSONObject so it can be logged as
            // one JSON text.
            JSONObject data = new JSONObject(remoteMessage.getData());

            if (egret.LOGSWITCH)
                Log.i("Egret", "Firebase Message data payload:" + data.toString());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification noti = remoteMessage.getNotification();
            if (egret.LOGSWITCH)
                Log.i("Egret", "Firebase Message Notification:Title=" + noti.getTitle() + ",Body=" + noti.getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        if (egret.LOGSWITCH)
            Log.i("Egret", "Firebase Message Refreshed token:"+token);
    }

}
