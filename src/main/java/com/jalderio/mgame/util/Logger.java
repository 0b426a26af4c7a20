/*
 * Writes debug lines to Android's log under one fixed tag.
 */
package com.jalderio.mgame.util;

import android.util.Log;

/**
 * The host's debug log.
 */
public class Logger {

    private static final String TAG = "mgame";

    public static void d(String msg) {
        // valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
