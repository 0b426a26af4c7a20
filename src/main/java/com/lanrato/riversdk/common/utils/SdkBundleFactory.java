/*
 * Reads the app's manifest meta-data as a Bundle; each getter builds a fresh copy, so every call
 * asks the package manager again.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings from the application's meta-data in the manifest.
 */
public class SdkBundleFactory {

    /** A copy of the application's meta-data; empty when it has none. */
    public static Bundle createBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return new Bundle(info.metaData);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Reached when there is no meta-data or the package is not found, so callers then get
        // their default.
        return new Bundle();
    }

    public static Object getMetaData(Context context, String key) {
        return createBundle(context).get(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return createBundle(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Bundle.getInt gives defValue when the key is missing or holds a value of another type.
        return createBundle(context).getInt(key, defValue);
    }
}
