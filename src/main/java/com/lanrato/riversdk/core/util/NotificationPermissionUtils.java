/*
 * Two stateless helpers that go together: isNotificationEnabled tells whether the player has
 * blocked the app's notifications, and openNotificationSettings sends the player to the screen
 * that changes it.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Whether the app may post notifications, and the settings screen where the player allows it.
 */
public class NotificationPermissionUtils {

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives false, not an error, when the notification service cannot be obtained.
        return manager != null && manager.areNotificationsEnabled();
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra opens this app's own page rather than the general notification
        // settings.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
