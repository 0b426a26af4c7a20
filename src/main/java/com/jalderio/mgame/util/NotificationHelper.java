/*
 * Builds and posts one auto-cancelling notification per call. On Android 8 and later it creates
 * the channel first, because a notification without a channel is not shown there.
 */
package com.jalderio.mgame.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Posts a local notification with the app's icon.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "mgame_local";
    /**
     * Grows by one on each call, so every notification gets its own id and none replaces an
     * earlier one.
     */
    private static int notifyId = 1;

    public static void SendNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named with the title of the current call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title).setContentText(message)
                .setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true);
        manager.notify(notifyId++, builder.build());
    }
}
