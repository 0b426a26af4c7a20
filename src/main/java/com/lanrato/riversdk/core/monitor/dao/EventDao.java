/*
 * Keeps event-reporting bookkeeping in the EVENT_RECORD_STORAGE preferences through one lazily
 * created singleton. It stores per-key flags that mark an event as already reported, plus a saved
 * through-time value. The helper methods are thin wrappers over the PreferenceProvider getters and
 * setters, which all use that one storage.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.model.PreferenceProvider;

public class EventDao implements PreferenceProvider {

    public static final String TAG = "EventDao";

    private static final String EVENT_RECORD_STORAGE = "EVENT_RECORD_STORAGE";
    private static final String PREF_LAST_THROUGH_TIME = "PREF_LAST_THROUGH_TIME";


    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile EventDao instance;

    private EventDao(){
    }

    public static EventDao getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (EventDao.class) {
                if(instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when nothing is stored, and clamps a stored negative value to 0; for example, -300
     * becomes 0.
     */
    public long getThroughTimeInPeroid(Context context) {
        long lastSaveTime = getLong(context, PREF_LAST_THROUGH_TIME, 0);
        if (lastSaveTime < 0) {
            lastSaveTime = 0;
        }
        return lastSaveTime;
    }

    public void saveThroughTimeInPeriod(Context context, long thoughTime) {
        setLong(context, PREF_LAST_THROUGH_TIME, thoughTime);
    }

    public boolean hasReportedEvent(Context context, String key) {
        // Any non-empty string counts as reported; a missing key yields "" and so false.
        String value = getString(context, key, "");
        return !TextUtils.isEmpty(value);
    }

    public void recordEvent(Context context, String key) {
        // "1" is only a marker; hasReportedEvent tests it for emptiness, not its value.
        setString(context, key, "1");
    }

    @Override // PreferenceProvider
    public int getInt(Context context, String key, int defValue) {
        // Every accessor uses the same storage name, so event keys and PREF_LAST_THROUGH_TIME
        // share one namespace and must not collide.
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return SpUtils.get(context, EVENT_RECORD_STORAGE, key, defValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        SpUtils.put(context, EVENT_RECORD_STORAGE, bundle);
    }

}
