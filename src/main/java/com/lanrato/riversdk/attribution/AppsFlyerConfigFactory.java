/*
 * Supplies the AppsFlyer platform, created by reflection from a class name, and a verbose config
 * whose listener only logs each callback. AdPluginManager registers this factory as the primary
 * platform, and AdPlatformManager wraps the listener set here.
 */
package com.lanrato.riversdk.attribution;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConfigReflector;

import java.util.Map;

/**
 * Appsflyer AdPlatform config factory
 */
public class AppsFlyerConfigFactory implements PlatformConfigFactory {

    public static final String TAG = "AppsFlyerConfigFactory";

    public static final String IS_FIRST_LAUNCH = "is_first_launch";

    public static final String NON_ORGANIC = "Non-organic";

    public static final String AF_STATUS = "af_status";

    /**
     * A RuntimeException while loading this class makes createPlatform log a warning and return
     * null.
     */
    private static final String PLATFORM_CLASS_NAME = "com.lanrato.riversdk.ad.AppsFlyerPlatform";

    private AdAttributionListener createListener() {
        return new AdAttributionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                LogHelper.d(TAG, "Appsflyer: onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(TAG, "Appsflyer: onAttributionFailure");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.d(TAG, "Appsflyer: error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Reads the map's size, so it expects a non-null map.
                LogHelper.d(TAG, "Appsflyer: onInstallConversionDataLoaded conversionData size=" + conversionData.size());
            }
        };
    }

    @Override
    public AdPlatform createPlatform() {
        AdPlatform platform = null;

        try {
            platform = (AdPlatform) ConfigReflector.newInstance(PLATFORM_CLASS_NAME);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogHelper.w(TAG, "create " + PLATFORM_CLASS_NAME + " Object failed!");
        }
        return platform;
    }

    /**
     * The key is the value read from APPFLYER_KEY. enabled is stored as passed, and
     * registerFactory always passes true.
     */
    @Override
    public AdPlatformConfig createConfig(String key, boolean enabled) {
        AdPlatformConfig config = new AdPlatformConfig(key);
        config.setEnabled(enabled);
        config.setConversionListener(createListener());
        config.setLogLevel(LogLevel.VERBOSE);

        return config;
    }
}
