package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Debug lines of the share and upload tasks.
 */
public class DebugLogger {

    private static final String TAG = "DebugLogger";

    public static void d(String msg) {
        LogHelper.d(TAG, msg);
    }

    public static void log(String msg) {
        LogHelper.d(TAG, msg);
    }
}
