/*
 * Static helpers that share no state except the last click time. The same-result aliases, such as
 * getTimestamp, isValid and dismiss, each call one core method, so changes in behavior belong in
 * getTimeStamp, isActivityAlive, dismissDialog and getAdId.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Activity and dialog checks, time stamps, the clipboard and the advertising id.
 */
public class ActivityUtils {

    private static final long FAST_CLICK_INTERVAL_MS = 1000L;
    private static long lastClickTime;

    /** The time in seconds, as the server signs it. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 5999 ms gives "5".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String getTimestamp() {
        return getTimeStamp();
    }

    public static String getCurrentTimestamp() {
        return getTimeStamp();
    }

    public static String getDateTimeString() {
        // Uses local time. Locale.US keeps the digits ASCII in any device language.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Whole days from a time in milliseconds to now. */
    public static int getDaysSince(long timeMillis) {
        // Truncates toward zero: 36 hours ago gives 1, and a time 36 hours ahead gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - timeMillis);
    }

    /** True when called again within a second of the last call. */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime does not move when the clock is changed, so setting the clock cannot
        // make a click look fast or slow.
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast, because lastClickTime starts at 0. The time is stored on
        // every call, so taps 600 ms apart keep returning true.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }

    public static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any non-null context that is not an Activity counts as alive. Null does not.
        return context != null;
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isValid(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isContextValid(Context context) {
        return isActivityAlive(context);
    }

    public static void finishActivity(Activity activity) {
        if (isActivityAlive(activity)) {
            activity.finish();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // When the dialog's context is an Activity, the dialog is dismissed only while that
        // activity is alive.
        if (dialog != null && dialog.isShowing() && isActivityAlive(dialog.getContext())) {
            dialog.dismiss();
        }
    }

    public static void dismiss(Dialog dialog) {
        dismissDialog(dialog);
    }

    /** The advertising id that the device gives in its settings, or "" where it gives none. */
    public static String getAdId(Context context) {
        // Reads a secure setting of that name. Devices that do not set it give null, which is
        // returned as "".
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id == null ? "" : id;
    }

    public static String getAdvertisingId(Context context) {
        return getAdId(context);
    }

    public static String getHuaweiAdId(Context context) {
        return getAdId(context);
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        // A missing setting defaults to 0, so the answer is false.
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // No clip, or a clip with no items, gives "".
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. An item without text, such as a bare URI, gives "".
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** A folder of that name in the app's external files, or in its internal files when there is none. */
    public static File getStorageDir(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        // Returns null when the folder neither exists nor can be created, so callers must check
        // for it.
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    public static String bundleToString(Bundle bundle) {
        return StringUtils.toLogString(bundle);
    }

    public static String mapToString(Map<?, ?> map) {
        return StringUtils.toLogString(map);
    }
}
