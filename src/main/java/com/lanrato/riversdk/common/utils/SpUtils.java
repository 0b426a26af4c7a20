/*
 * get and put choose the typed call from the runtime class of the value through read and write,
 * while the typed getters call SharedPreferences directly. Every write ends with apply, which
 * updates memory at once and saves to disk in the background. Values written under a file name are
 * not seen by the default-preferences forms, and the reverse.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * SharedPreferences by file name. A value is read with the type of its default and written with
 * its own type (boolean, int, long, float or String). The forms without a file name use the app's
 * default preferences.
 */
public class SpUtils {

    private static SharedPreferences prefs(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app, and each call with the same name reads and
        // writes the same file.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences defaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(SharedPreferences sp, String key, T defValue) {
        // The stored type must match the default's type, or SharedPreferences throws
        // ClassCastException: after put(ctx, "cfg", "n", 5L) the key holds a long, and get(ctx,
        // "cfg", "n", 0) calls getInt on it and throws.
        if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        } else if (defValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        } else if (defValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defValue));
        } else if (defValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
        }
        // Any other default, such as a Double or a String, is read as a String with the default's
        // text; a null default gives null when the key is missing.
        return (T) sp.getString(key, defValue == null ? null : String.valueOf(defValue));
    }

    private static void write(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their text; putString with null removes the key, so
            // putting null deletes it.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public static <T> T get(Context context, String name, String key, T defValue) {
        return read(prefs(context, name), key, defValue);
    }

    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, name).edit();
        write(editor, key, value);
        // apply returns before the disk write ends; a later read in this process already sees the
        // new value.
        editor.apply();
    }

    public static <T> T getValue(Context context, String name, String key, T defValue) {
        return get(context, name, key, defValue);
    }

    public static void putValue(Context context, String name, String key, Object value) {
        put(context, name, key, value);
    }

    /** Writes every entry of the bundle in one edit. */
    public static void put(Context context, String name, Bundle bundle) {
        SharedPreferences.Editor editor = prefs(context, name).edit();
        // Each value goes through write, so a Bundle value of another type, such as a double, is
        // stored as text; one apply saves all entries together.
        for (String key : bundle.keySet()) {
            write(editor, key, bundle.get(key));
        }
        editor.apply();
    }

    public static void putBundle(Context context, String name, Bundle bundle) {
        put(context, name, bundle);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static String getString(Context context, String name, String key) {
        // A missing key gives "" here instead of null.
        return getString(context, name, key, "");
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        put(context, name, key, value);
    }

    public static void putInt(Context context, String name, String key, int value) {
        put(context, name, key, value);
    }

    public static void putLong(Context context, String name, String key, long value) {
        put(context, name, key, value);
    }

    public static void putString(Context context, String name, String key, String value) {
        put(context, name, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // No file name: this reads the default preferences, not a named file, though it shares its
        // name with the four-argument getBoolean.
        return defaultPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        defaultPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putDefaultString(Context context, String key, String value) {
        defaultPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean contains(Context context, String name, String key) {
        return prefs(context, name).contains(key);
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }

    public static void clear(Context context, String name) {
        // Removes every key of that file only; other named files and the default preferences are
        // untouched.
        prefs(context, name).edit().clear().apply();
    }
}
