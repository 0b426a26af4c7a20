package com.lanrato.riversdk.support;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The log of the router and the thread manager, written through the SDK's log.
 */
public class LogWriter {

    public static void debug(String tag, String msg) {
        LogHelper.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogHelper.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogHelper.e(tag, msg);
    }
}
