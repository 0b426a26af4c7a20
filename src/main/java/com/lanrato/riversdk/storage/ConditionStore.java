/*
 * Stores push-token, notification, permission-dialog and condition-event values as key-value pairs
 * through SpUtils, all under one storage name. The named save and get methods fix the key strings
 * and defaults and delegate to the PreferenceProvider methods, which pass storageName with every
 * call. getInstance lazily creates one shared instance.
 */
package com.lanrato.riversdk.storage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.model.PreferenceProvider;

public class ConditionStore implements PreferenceProvider {

    /**
     * Every read and write uses this name, so all keys share one store; it is static and not
     * final, so a change affects later calls of every method.
     */
    protected static String storageName = "RIVERSDK_FIREBASE_SP_STORAGE";
    private static volatile ConditionStore instance;

    private ConditionStore() {

    }

    /**
     * Double-checked locking: the volatile field lets the outer unsynchronized check see a fully
     * built instance.
     */
    public static ConditionStore getInstance() {
        if (instance == null) {
            synchronized (ConditionStore.class) {
                if (instance == null) {
                    instance = new ConditionStore();
                }
            }
        }
        return instance;
    }



    public void saveFcmToken(Context context, String token) {
        setString(context, "PREF_FCM_TOKEN", token);
    }

    public String getFcmToken(Context context) {
        // Passes an empty string as the default for a missing key.
        return getString(context, "PREF_FCM_TOKEN", "");
    }

    public void saveAccountData(Context context, String accountData) {
        setString(context, "PREF_ACCOUNT_DATA", accountData);
    }

    public void saveNotificationData(Context context, String notificationData) {
        setString(context, "PREF_NOTIFICATION_DATA", notificationData);
    }

    public String getNotificationData(Context context){
        return getString(context,"PREF_NOTIFICATION_DATA", "");
    }

    public void savePermissionDialogTime(Context context, long datatime){
        setLong(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", datatime);
    }

    public long getPermissionDialogTime(Context context){
        // Passes 0 as the default for a missing key.
        return getLong(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", 0);
    }

    public void savePermissionDialogCount(Context context, int count){
        setInt(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", count);
    }

    public int getPermissionDialogCount(Context context){
        // Reads the count under its own key, separate from the time key, also with default 0.
        return getInt(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", 0);
    }

    public void saveConditionEvent (Context context, String str){
        setString(context, "PREF_CONDITION_EVENT", str);
    }

    public String getConditionEvent (Context context){
        return getString(context, "PREF_CONDITION_EVENT", "");
    }

    /**
     * In the PreferenceProvider methods, str is the key and z is the default for reads or the
     * value for writes.
     */
    @Override
    public boolean getBool(Context context, String str, boolean z) {
        return SpUtils.getBoolean(context, storageName, str, z);
    }

    @Override
    public int getInt(Context context, String str, int z) {
        return SpUtils.getInt(context, storageName, str, z);
    }

    @Override
    public long getLong(Context context, String str, long z) {
        return SpUtils.getLong(context, storageName, str, z);
    }

    @Override
    public String getString(Context context, String str, String z) {
        return SpUtils.getString(context, storageName, str, z);
    }

    @Override
    public void setBool(Context context, String str, boolean z) {
        SpUtils.putBoolean(context, storageName, str, z);
    }

    /**
     * Unlike the other setters, takes no key; the whole bundle is handed to SpUtils with
     * storageName.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        SpUtils.putBundle(context, storageName, bundle);
    }

    @Override
    public void setInt(Context context, String str, int z) {
        SpUtils.putInt(context, storageName, str, z);
    }

    @Override
    public void setLong(Context context, String str, long z) {
        SpUtils.putLong(context, storageName, str, z);
    }

    @Override
    public void setString(Context context, String str, String z) {
        SpUtils.putString(context, storageName, str, z);
    }
}
