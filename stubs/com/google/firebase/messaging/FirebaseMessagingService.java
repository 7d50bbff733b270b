/*
 * Stand-in for Firebase's FirebaseMessagingService: messages come from Google's servers, which no
 * machine here has. The push host delivers a message as an Intent to this service; its extras
 * "title" and "body" and every other extra (the data) reach onMessageReceived as a RemoteMessage;
 * with neither title nor body it is a data-only message, which has no notification part.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("title") && !key.equals("body")) {
                data.put(key, extras.getString(key));
            }
        }
        boolean hasNotification = extras.containsKey("title") || extras.containsKey("body");
        onMessageReceived(new RemoteMessage(data, hasNotification
                ? new RemoteMessage.Notification(extras.getString("title"), extras.getString("body")) : null));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
