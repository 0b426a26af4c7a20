/*
 * Builds the Adjust platform by reflection, along with its config. createPlatform loads the
 * platform class by name and gives it the device model, the brand, two identifiers from
 * SDKInformation and, from a background task, the advertising id. createConfig chooses the sandbox
 * or production environment from the debug flag and attaches a listener that only logs.
 */
package com.lanrato.riversdk.attribution;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.LogLevel;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConfigReflector;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.launch.DebugFlags;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust AdPlatform config factory
 */
public class AdjustConfigFactory implements PlatformConfigFactory {

    public static final String TAG = "AdjustPlaformFactory";

    public static final String ENVIRONMENT_KEY = "environment";

    public static final String SANDBOX = "sandbox";

    public static final String PRODUCTION = "production";

    /**
     * Loaded by name through ConfigReflector. A RuntimeException from that step leaves
     * createPlatform returning null.
     */
    private static final String PLATFORM_CLASS_NAME = "com.lanrato.riversdk.ad.AdjustPlatform";

    /**
     * Attribution results are only logged, one line per key and value; the conversion data
     * callbacks do nothing.
     */
    private AdAttributionListener createListener() {
        return new AdAttributionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attribution) {
                LogHelper.d(TAG, "Adjust: onAppOpenAttribution");
                if (attribution != null) {
                    for (String key : attribution.keySet()) {
                        LogHelper.d(TAG, "Adjust: " + key + ":" + attribution.get(key));
                    }
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogHelper.d(TAG, "onAttributionFailure errorMessage=" + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }
        };
    }

    @Override
    public AdPlatform createPlatform() {
        AdPlatform platform = null;

        try {
            platform = (AdPlatform) ConfigReflector.newInstance(PLATFORM_CLASS_NAME);

            Context appContext = RiverSDKApplicationProxy.getContext();

            //1.androidId
            platform.addPublicData(DeviceInfoKeys.ANDROID_ID,
                    SDKInformation.getInstance().getEncryptedMacAddress());
            //2.手机型号
            platform.addPublicData(DeviceInfoKeys.DEVICE_MODEL, Build.MODEL);
            //3.设备区别id
            platform.addPublicData(DeviceInfoKeys.DEVICE_TYPE,
                    SDKInformation.getInstance().getDeviceId());
            //4.设备品牌
            platform.addPublicData(DeviceInfoKeys.BRAND, Build.BRAND);

            //5.GPId
            addGpId(platform, appContext);

        } catch (RuntimeException e) {
            // This also catches a RuntimeException from the data calls after creation. In that
            // case the platform is returned with only part of its public data.
            e.printStackTrace();
            LogHelper.w(TAG, "create " + PLATFORM_CLASS_NAME + " Object failed!");
        }
        return platform;
    }

    /**
     * 把GpId当做data传递给归因层
     *
     * @param platform
     * @param context
     */
    private void addGpId(final AdPlatform platform, final Context context) {
        // Runs on the TaskExecutor, so the gp id arrives after createPlatform has returned,
        // possibly after the platform is initialized.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String gpId = SDKInformation.getInstance().getAdId();
                // The cached ad id is used when present; otherwise resolveAdId is called with the
                // context.
                if (TextUtils.isEmpty(gpId)) {
                    gpId = SDKInformation.getInstance().resolveAdId(context);
                }

                platform.addPublicData(DeviceInfoKeys.GP_ID, gpId);
            }
        });
    }

    @Override
    public AdPlatformConfig createConfig(String key, boolean enabled) {
        AdPlatformConfig config = new AdPlatformConfig(key);
        config.setEnabled(enabled);
        // Debug builds report to the sandbox environment and all others to production, passed as
        // extra config under the environment key.
        String environment = DebugFlags.isDebug() ? SANDBOX : PRODUCTION;
        Map<String, String> extra = new HashMap<>();
        extra.put(ENVIRONMENT_KEY, environment);
        config.addExtraConfig(extra);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setConversionListener(createListener());
        return config;
    }
}
