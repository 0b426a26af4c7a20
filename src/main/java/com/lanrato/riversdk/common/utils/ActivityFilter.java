package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Facts of the app as installed: its id, key hash, URL scheme, package name and version and install source, and
 * which activities bring a deep link.
 */
public class ActivityFilter {

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /** Base64 of the SHA-1 of the app's first signing certificate, or "" when it has none. */
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The app's own URL scheme, its package name. */
    public static String getUrlScheme(Context context) {
        return context.getPackageName();
    }

    public static String getCallbackUrl(Context context) {
        return getUrlScheme(context);
    }

    /** The app's package name, which requests send as "packageName". */
    public static String getUserAgent(Context context) {
        return context.getPackageName();
    }

    /** The app's version name, which requests send as "packageVersion". */
    public static String getDeviceFingerprint(Context context) {
        return AppInfoUtils.getAppVersion(context);
    }

    /** The package of the store that installed the app, or "" when unknown. */
    public static String getReferrerInfo(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /** True for an activity that was opened by a link: a VIEW intent with data. */
    public static boolean shouldHandle(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
    }
}
