package com.lanrato.riversdk.common.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection on classes that are named in configuration.
 */
public class ConfigReflector {

    /** An instance made with the class's no-argument constructor, or null when it cannot be made. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object createInstance(String className) {
        return newInstance(className);
    }

    /** The class's static String constants by field name; empty when the class is missing. */
    public static Map<String, String> getConstants(String className) {
        Map<String, String> constants = new HashMap<>();
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == String.class) {
                    field.setAccessible(true);
                    constants.put(field.getName(), (String) field.get(null));
                }
            }
        } catch (Exception ignored) {
        }
        return constants;
    }

    public static void makeAccessible(AccessibleObject member) {
        if (!member.isAccessible()) {
            member.setAccessible(true);
        }
    }
}
