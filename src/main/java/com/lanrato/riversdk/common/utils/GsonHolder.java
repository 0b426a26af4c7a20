package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The one Gson of the SDK.
 */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
