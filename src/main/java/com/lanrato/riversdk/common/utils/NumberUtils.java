package com.lanrato.riversdk.common.utils;

/**
 * Number helpers.
 */
public class NumberUtils {

    /** An id that orders by time: the current time in milliseconds. */
    public static String generate() {
        return formatLong(System.currentTimeMillis());
    }

    public static String formatLong(long value) {
        return String.valueOf(value);
    }

    public static boolean isPositive(long value) {
        return value > 0;
    }
}
