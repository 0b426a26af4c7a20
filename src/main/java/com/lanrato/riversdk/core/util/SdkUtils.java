package com.lanrato.riversdk.core.util;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ConfigReflector;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.HashMap;

/**
 * Fills what the SDK's reports need from the game's config class: its constants (PRODUCTID,
 * GAMECODE, PTCODE, SECRETKEY ...) go into the config map that every request and event reads.
 */
public class SdkUtils {

    private static final SdkUtils instance = new SdkUtils();

    public static SdkUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        SDKInformation info = SDKInformation.getInstance();
        info.getConfigMap().putMap(new HashMap<String, Object>(ConfigReflector.getConstants(info.getConfigClassPath())));
    }
}
