package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The one Gson of the SDK.
 */
public class GsonHolder {

    public static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static Gson getInstance() {
        return gson;
    }
}
