/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity when tapped. onMessageReceived pulls the optional "url" data field plus the
 * notification title and body. sendNotification packs that url and an opened-by-notification flag
 * into the launch intent's extras, then builds and posts the notification. getNotificationIcon
 * chooses the small icon by API level.
 */
package com.meldavio.topgames.fcm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.meldavio.topgames.R;
import com.meldavio.topgames.SplashActivity;
import com.meldavio.topgames.support.SupportedClass;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private String message;
    private String typeOfService;
    private String serviceId;
    private String NotificationType;
    private String offerId;
    private String NotificationId;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Null when the data payload has no "url" key; it is passed on unchanged.
        String notificationUrl = remoteMessage.getData().get("url");

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so title and body become null; the title
        // then falls back to the app name.
        sendNotification(notification != null ? notification.getTitle() : null, notification != null ? notification.getBody() : null, notificationUrl);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    @SuppressLint("NewApi")
    private void sendNotification(String notiTitle, String messageBody, String url) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putBoolean(SupportedClass.IS_OPEN_BY_NOTIFICATION, true);
        bundle.putString(SupportedClass.NOTIFICATION_URL, url);

        intent.putExtras(bundle);


        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent for this
        // activity, so a tap delivers only the newest url extras to SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT, null);

        // Addresses the raw notification_sound resource through an android.resource URI built from
        // the package name and the resource id.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(notiTitle != null && notiTitle.trim().length() > 0 ? notiTitle : getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder, getApplicationContext()));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 replaces any earlier notification from this service instead of adding
        // another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Besides returning the icon id, on Lollipop and later it also sets the builder's accent color
     * to colorPrimary.
     */
    public static int getNotificationIcon(NotificationCompat.Builder notificationBuilder, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(context, R.color.colorPrimary);
            notificationBuilder.setColor(color);
            return R.drawable.ic_notification_icon;
        } else {
            return R.drawable.ic_dott_white;
        }
    }
}
