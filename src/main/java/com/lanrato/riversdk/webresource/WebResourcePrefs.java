/*
 * Persists web resource bookkeeping, a resource version number and two string lists, in one named
 * preference store, delegating every read and write to SpUtils. The typed accessors fulfil the
 * PreferenceProvider contract. The named setters and getters are thin wrappers over them with
 * fixed keys.
 */
package com.lanrato.riversdk.webresource;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.model.PreferenceProvider;

public class WebResourcePrefs implements PreferenceProvider {
    public static final String TAG = "WebResourceDao";
    /**
     * Shared by all instances; because it is static and not final, reassigning it moves every
     * later read and write to another store.
     */
    protected static String storageName = "RIVERSDK_WEB_STORAGE";

    public void setResourceVersion(Context context, int version) {
        setInt(context, "PREF_RESOURCE_VERSION", version);
    }

    public void setHtmlList(Context context, String str) {
        setString(context,"PREF_HTML_LIST", str);
    }

    public void setResourceList(Context context, String str) {
        setString(context, "PREF_RESOURCE_LIST", str);
    }

    /**
     * Returns 0 until a version has been stored, and both list getters return an empty string in
     * the same case.
     */
    public int getResourceVersion(Context context) {
        return getInt(context, "PREF_RESOURCE_VERSION", 0);
    }

    public String getResourceList(Context context) {
        return getString(context, "PREF_RESOURCE_LIST", "");
    }

    public String getHtmlList(Context context) {
        return getString(context, "PREF_HTML_LIST", "");
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return SpUtils.getValue(context, storageName, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return SpUtils.getValue(context, storageName, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return SpUtils.getValue(context, storageName, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return SpUtils.getValue(context, storageName, key, defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SpUtils.putValue(context, storageName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Writes the whole bundle into the same store; which keys it sets depends on the bundle's
        // contents as handled by SpUtils.
        SpUtils.putBundle(context, storageName, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SpUtils.putValue(context, storageName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SpUtils.putValue(context, storageName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SpUtils.putValue(context, storageName, key, value);
    }
}
