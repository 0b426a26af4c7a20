package com.lanrato.riversdk.logs;

import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;

/**
 * Where the logs are: the SDK's own log folder, and the device storage that a game's log path is
 * relative to.
 */
public class LogPaths {

    /** The folder of the SDK's log; "" before the log has started. */
    public static String getSdkLogDir() {
        String dir = LogHelper.getLogDir();
        return dir == null ? "" : dir;
    }

    public static String getStoragePath(String subPath) {
        return new File(Environment.getExternalStorageDirectory(), subPath).getAbsolutePath();
    }

    /** The newest file in the folder, or null when it has none. */
    public static File findLogFile(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }
}
