package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Whether the device is rooted: test keys in the build, or a su binary on the path.
 */
public class EmulatorUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
