package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

/**
 * Android 8.0 throws when a translucent activity asks for a fixed orientation; there it is left
 * unspecified.
 */
public class FixOrientationUtil {

    public static void FixOrientionBug(Activity activity) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
