/*
 * Shows Android toasts from a string resource name, a literal message or a resource ID. Each
 * public method first checks its input and the context, and does nothing if either check fails. It
 * then hands Toast creation to TaskExecutor.runOnMainThread, so the context, text and gravity are
 * captured in a Runnable and used when it runs.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {



    /**
     * Only an Activity passes, and then only if ActivityUtils.isValid accepts it. Any other
     * Context, including an application context or null, returns false, so every toast method
     * below then shows nothing.
     */
    private static boolean isVaildContext(Context ctx) {

        if (ctx instanceof Activity) {

            return ActivityUtils.isValid((Activity) ctx);
        } else {
            return false;
        }
    }

    /**
     * 根据ResName提示Toast
     */

    public static void toastByResName(Context mContext, String resName) {
        // Delegates with gravity 0, which the three-argument overload still passes to setGravity
        // with zero offsets.
        toastByResName(mContext, resName, 0);
    }


    /**
     * 根据ResName提示Toast
     */

    public static void toastByResName(final Context mContext, final String resName, final int gravity) {
        // An empty name shows nothing, and the context is not checked at all in that case.
        if (StringUtils.isNotEmpty(resName)) {

            if (isVaildContext(mContext)) {

                // The resource name is looked up as a string each time the toast is shown. Toasts
                // need the main looper, so a call from a worker thread is posted there.
                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mContext, ResourceUtils.getString(mContext, resName),
                                Toast.LENGTH_SHORT);
                        // Gravity is passed straight through with x and y offsets fixed at 0.
                        toast.setGravity(gravity, 0, 0);
                        toast.show();
                    }
                });
            }
        }

    }

    /**
     * 根据message提示Toast
     */
    public static void toastByData(Context mContext, String message) {
        // Same gravity-0 delegation as toastByResName, but the text is shown as given rather than
        // looked up.
        toastByData(mContext, message, 0);
    }

    /**
     * 根据message提示Toast
     */
    public static void toastByData(final Context mContext, final String message, final int gravity) {
        if (StringUtils.isNotEmpty(message)) {
            if (isVaildContext(mContext)) {
                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                        toast.setGravity(gravity, 0, 0);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * 根据message提示Toast
     */
    public static void toastByDataDefaultGravity(final Context mContext, final String message) {
        if (StringUtils.isNotEmpty(message)) {
            if (isVaildContext(mContext)) {
                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike toastByData, this uses LENGTH_LONG and never calls setGravity, so
                        // the toast keeps its default placement.
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * 根据资源ID提示Toast
     */
    public static void toastByID(final Context mContext, final int messageID) {

        // Only -1 is treated as no message. Any other ID, including 0, reaches Toast.makeText,
        // which resolves it as a string resource inside the Runnable.
        if (messageID != -1) {

            if (isVaildContext(mContext)) {
                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, messageID, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }
}
