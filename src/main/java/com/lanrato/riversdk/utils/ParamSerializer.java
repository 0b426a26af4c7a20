package com.lanrato.riversdk.utils;

import com.lanrato.riversdk.common.utils.GsonHolder;

/**
 * Turns a route parameter into JSON text for the route's extras.
 */
public class ParamSerializer {

    public static String serialize(Object value) {
        return GsonHolder.gson.toJson(value);
    }
}
