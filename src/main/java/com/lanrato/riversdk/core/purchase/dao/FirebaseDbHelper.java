/*
 * Writes purchase-related records to the Firebase Realtime Database. Each record goes under a path
 * built from the app's package name, the fixed segment Android, an optional table and the caller's
 * key, with the package name, table and key stripped of characters Firebase rejects. A single
 * lazily created instance is shared, and initialize sets up the default FirebaseApp that the later
 * FirebaseDatabase.getInstance() calls use. Each save replaces whatever was at its node, and
 * removeData deletes the node.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDbHelper {

    public static final String LOG_TAG = "DBHelper";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static FirebaseDbHelper instance = null;

    public static final String PLATFORM_ANDROID = "Android";

    private FirebaseDbHelper() {

    }

    public static FirebaseDbHelper getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (null == instance) {
            synchronized (FirebaseDbHelper.class) {
                if (null == instance) {
                    instance = new FirebaseDbHelper();
                }
            }
        }
        return instance;
    }

    public void initialize(Context appContext) {
        FirebaseApp.initializeApp(appContext);
    }

    /**
     * 保存String对象
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveString(Context context, String key, String value) {
        LogHelper.i(LOG_TAG, "saveData key=" + key + " string value=" + value);
        // An empty or null key, or a null value, writes nothing. For package com.example.game and
        // key a.b, the node is comexamplegame/Android/ab.
        if (StringUtils.isNotEmpty(key) && null != value) {
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(PLATFORM_ANDROID)
                    .child(sanitizeKey(key)).setValue(value);
        }
    }

    /**
     * 保存Map对象
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveMap(Context context, String key, Map<String, String> value) {
        LogHelper.i(LOG_TAG, "saveData key=" + key + " map value=" + ActivityUtils.mapToString(value));
        if (StringUtils.isNotEmpty(key) && null != value) {
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(PLATFORM_ANDROID)
                    .child(sanitizeKey(key)).setValue(value);
        }
    }

    /**
     * 保存Bundle对象
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveBundle(Context context, String key, Bundle value) {
        LogHelper.i(LOG_TAG, "saveData key=" + key + " bundle value=" + ActivityUtils.bundleToString(value));
        if (StringUtils.isNotEmpty(key) && null != value) {
            HashMap<String, Object> mapData = new HashMap<>();
            // Entries that are null or print as an empty string are stored as "", so every bundle
            // key still appears as a child of the node. Other values are stored as the objects
            // themselves.
            for (String subKey : value.keySet()) {
                Object objtmp = value.get(subKey);
                if (objtmp == null || String.valueOf(objtmp).isEmpty()) {
                    mapData.put(subKey, "");
                } else {
                    mapData.put(subKey, objtmp);
                }
            }

            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(PLATFORM_ANDROID)
                    .child(sanitizeKey(key)).setValue(mapData);
        }
    }

    /**
     * 保存Bundle对象到指定的table中
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveBundleToTable(Context context, String table, String key, Bundle value) {
        LogHelper.i(LOG_TAG, "saveData key=" + key + " bundle value=" + ActivityUtils.bundleToString(value));
        if (StringUtils.isNotEmpty(key) && null != value) {
            HashMap<String, Object> mapData = new HashMap<>();
            for (String subKey : value.keySet()) {
                Object objtmp = value.get(subKey);
                if (objtmp == null || String.valueOf(objtmp).isEmpty()) {
                    mapData.put(subKey, "");
                } else {
                    mapData.put(subKey, objtmp);
                }
            }
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(PLATFORM_ANDROID)
                    .child(sanitizeKey(table))
                    .child(sanitizeKey(key)).setValue(mapData);
        }
    }

    /**
     * 删除指定的key
     *
     * @param context
     * @param key
     */
    public void removeData(Context context, String key) {
        LogHelper.i(LOG_TAG, "removeData key=" + key);
        if (StringUtils.isNotEmpty(key)) {
            FirebaseDatabase.getInstance().getReference()
                    .child(sanitizeKey(context.getPackageName()))
                    .child(PLATFORM_ANDROID)
                    .child(sanitizeKey(key)).removeValue();
        }
    }

    // Firebase keys may not contain '.', '#', '$', '[' or ']'
    private String sanitizeKey(String key) {
        // Characters are removed, not escaped, so keys that differ only by them land on the same
        // node; a.b and ab are one example.
        return key.replace(".", "").replace("#", "").replace("$", "")
                .replace("[", "").replace("]", "");
    }
}
