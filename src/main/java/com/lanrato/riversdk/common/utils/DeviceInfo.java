package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context can show what a trigger brings up: a live activity.
 */
public class DeviceInfo {

    public static boolean isSupported(Context context) {
        return context instanceof Activity && ActivityUtils.isActivityValid((Activity) context);
    }
}
