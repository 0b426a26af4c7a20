/*
 * Writes each permission and whether it was granted to the debug log, in the order the system
 * returns them.
 */
package com.jalderio.mgame.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Logs the answers to the host's runtime permission requests.
 */
public class PermissionsUtil {

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter array. An interrupted request gives empty arrays and logs nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Logger.d(permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
