/*
 * Checks strings for null, empty and blank, compares values with null allowed, and builds log
 * text. jsonToString and each converter after it return toLogString, which recurses into Bundle
 * entries.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Bundle;
import android.util.Pair;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * String checks, and the text form of any value for the log.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Not null and not blank. */
    public static boolean isValid(String s) {
        // Trims first, so " " and "\t" count as not valid, though isNotEmpty accepts them.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isValidUrl(String url) {
        return isValid(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isEqual(Object a, Object b) {
        // Null equals only null; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /** The text of a value for the log: a Bundle as its entries, an array as its items, null as "null". */
    public static String toLogString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            StringBuilder sb = new StringBuilder("Bundle{");
            for (String key : bundle.keySet()) {
                // Each value is rendered by this same method, so nested bundles and arrays are
                // expanded; every entry ends with ", ", so a bundle holding a=1 prints
                // "Bundle{a=1, }".
                sb.append(key).append('=').append(toLogString(bundle.get(key))).append(", ");
            }
            return sb.append('}').toString();
        }
        if (value.getClass().isArray()) {
            // Wrapping in an Object array lets deepToString handle primitive arrays too; int[]{1,
            // 2} gives "[[1, 2]]", and the substring strips the outer brackets to "[1, 2]".
            String text = Arrays.deepToString(new Object[] {value});
            return text.substring(1, text.length() - 1);
        }
        return value.toString();
    }

    public static String describePair(Pair<String, String> pair) {
        // Null fields print as "null", as in "(a, null)".
        return pair == null ? "null" : "(" + pair.first + ", " + pair.second + ")";
    }

    public static String jsonToString(JSONObject json) {
        // A JSONObject is neither a Bundle nor an array, so this is its own toString, the compact
        // JSON text.
        return toLogString(json);
    }

    public static String toJsonString(Object value) {
        return toLogString(value);
    }

    public static String toJson(Object value) {
        return toLogString(value);
    }

    public static String toDisplayString(Object value) {
        return toLogString(value);
    }

    public static String safeToString(Object value) {
        return toLogString(value);
    }

    public static String format(Object value) {
        return toLogString(value);
    }

    public static String describe(Object value) {
        return toLogString(value);
    }

    public static String stringify(Object value) {
        return toLogString(value);
    }

    public static String valueOf(Object value) {
        return toLogString(value);
    }

    public static String toSafeString(Object value) {
        return toLogString(value);
    }

    public static String objectToString(Object value) {
        return toLogString(value);
    }

    public static String toDebugString(Object value) {
        return toLogString(value);
    }

    public static String safeString(Object value) {
        return toLogString(value);
    }

    public static String toText(Object value) {
        return toLogString(value);
    }
}
