package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Makes objects of classes named by configuration or intent extras.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /** An instance from the no-argument constructor, or null when it cannot be made. */
    public static Object newInstance(String className) {
        return newInstance(className, new Class<?>[0], new Object[0]);
    }

    public static Object createInstance(String className) {
        return newInstance(className);
    }

    /** An instance from the constructor with these parameter types, or null when it cannot be made. */
    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) {
        try {
            return Class.forName(className).getConstructor(parameterTypes).newInstance(args);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }
}
