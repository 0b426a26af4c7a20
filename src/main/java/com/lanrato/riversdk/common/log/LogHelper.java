/*
 * init sets the tag prefix, mode and file, then calls resumePrint so that a saved mode wins over
 * the one passed in. Every level method funnels into print, which filters by the current mode and
 * sends each passing line both to logcat and to the file. Before init, lines still reach logcat
 * but none are written to the file.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Mode 1 prints every level, mode 2 (release) prints warnings and errors only.
 * The mode comes from init; a mode saved with saveLogMode (the hidden switch on the login screen)
 * takes over at the next resumePrint. What is printed is also kept in a file of the app, the
 * SDK's log that the log upload sends.
 */
public class LogHelper {

    public static final int MODE_DEBUG = 1;
    public static final int MODE_RELEASE = 2;

    private static final String SP_NAME = "RIVERSDK_LOG_SETTING";
    private static final String KEY_LOG_MODE = "LOG_MODE";

    private static String sTagPrefix = "RiverSDK";
    private static int sLogMode = MODE_RELEASE;
    private static File sLogFile;

    public static void init(Context context, String logModeTag, int logMode) {
        // A null or empty tag keeps the current prefix.
        if (logModeTag != null && logModeTag.length() > 0) {
            sTagPrefix = logModeTag;
        }
        sLogMode = logMode;
        File dir = new File(context.getFilesDir(), "river_logs");
        // If the folder cannot be made, sLogFile keeps its earlier value, which is null on the
        // first init, and file writing stays off.
        if (dir.exists() || dir.mkdirs()) {
            sLogFile = new File(dir, "river_sdk.log");
        }
        resumePrint(context);
    }

    /** The folder of the SDK's log file; null before init. */
    public static String getLogDir() {
        return sLogFile == null ? null : sLogFile.getParent();
    }

    public static void saveLogMode(Context context, int logMode) {
        // apply writes the preference in the background. The field is set right away, so the new
        // mode takes effect at once.
        prefs(context).edit().putInt(KEY_LOG_MODE, logMode).apply();
        sLogMode = logMode;
    }

    public static void resumePrint(Context context) {
        // -1 marks that no mode was ever saved, which leaves the current mode as is.
        int saved = prefs(context).getInt(KEY_LOG_MODE, -1);
        if (saved != -1) {
            sLogMode = saved;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void print(int priority, String tag, String msg) {
        // Any mode other than 1 filters like release: WARN, ERROR and ASSERT pass, while VERBOSE,
        // DEBUG and INFO are dropped.
        if (sLogMode == MODE_DEBUG || priority >= Log.WARN) {
            Log.println(priority, sTagPrefix, "[" + tag + "] " + msg);
            write(priority, tag, msg);
        }
    }

    /**
     * Synchronized so that lines from several threads do not interleave. The file is opened in
     * append mode and closed again for each line.
     */
    private static synchronized void write(int priority, String tag, String msg) {
        if (sLogFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            // The level letter is the priority's offset from VERBOSE: 2 gives 'V', 6 gives 'E' and
            // 7 gives 'A'. Math.max keeps a priority below VERBOSE at index 0.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    public static void v(String tag, Object msg) {
        print(Log.VERBOSE, tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        print(Log.INFO, tag, String.valueOf(msg));
    }

    /**
     * A call with one non-array argument picks the Object overload instead of this one.
     */
    public static void i(String tag, Object... args) {
        print(Log.INFO, tag, Arrays.deepToString(args));
    }

    public static void w(String tag, Object msg) {
        print(Log.WARN, tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable throwable) {
        print(Log.WARN, tag, Log.getStackTraceString(throwable));
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, String.valueOf(msg));
    }

    /**
     * Uses the prefix as the tag too, so the prefix also appears in brackets.
     */
    public static void i(String msg) {
        i(sTagPrefix, msg);
    }

    public static void w(String msg) {
        w(sTagPrefix, msg);
    }

    public static void e(String msg) {
        e(sTagPrefix, msg);
    }

    public static void exception(String tag, Throwable throwable) {
        print(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }
}
