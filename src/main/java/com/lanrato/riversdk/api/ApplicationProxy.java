/*
 * Reads RiverSDK.DebugMode and RiverSDK.LogMode from the SDK bundle, sets DebugFlags and starts
 * LogHelper with the chosen mode; onCreate is empty here. When the log mode reads as -1, the
 * default passed, it becomes 1 in debug and 2 otherwise. On API 19 or higher, a log.txt in the
 * external cache directory forces 1.
 */
package com.lanrato.riversdk.api;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SdkBundleFactory;
import com.lanrato.riversdk.launch.DebugFlags;

import java.io.File;

public class ApplicationProxy {

    protected void initDebug(Context context, String logModeTag) {
        boolean isDebug = SdkBundleFactory.getBoolean(context, "RiverSDK.DebugMode", false);
        DebugFlags.setDebug(isDebug);

        int logMode = SdkBundleFactory.getInt(context, "RiverSDK.LogMode", -1);
        if(logMode == -1) {
            if(isDebug) {
                logMode = 1;
            } else {
                logMode = 2;
            }
            // 外部缓存目录中存在log.txt时使用调试日志模式
            File externalCacheFile = context.getExternalCacheDir();
            if (Build.VERSION.SDK_INT >= 19 && externalCacheFile != null) {
                String cacheFilePath = externalCacheFile.getAbsolutePath() + File.separator + "log.txt";
                if (new File(cacheFilePath).exists()) {
                    logMode = 1;
                }
            }
        }

        LogHelper.init(context, logModeTag, logMode);
    }

    public void onCreate(Context context) {
    }

}
