/*
 * Holds one AdPlatform and its AdPlatformConfig per factory class. It passes Activity lifecycle
 * calls, initialization, uninstall-token updates and event tracking to each platform whose config
 * is enabled. registerFactory must come first: it creates the primary platform, wraps its
 * conversion listener and sets the initialized flag. addFactory only takes effect after that, and
 * init then starts every enabled platform. Conversion results reaching the wrapped listener are
 * turned into string maps and handed to the conversion and attribution callbacks set by the
 * caller. The single instance is reached through getInstance.
 */
package com.lanrato.riversdk.attribution;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;

import java.util.HashMap;
import java.util.Map;

/**
 * AdPlatformManager:<br>
 * 主要管理AdPlatform.以及设置相关的回调<br>
 *
 */
public class AdPlatformManager {
    public static final String TAG = "ADPlatformManager";

    /**
     * Set by init. getUniqueId passes it to the primary platform, so before init it is null.
     */
    private Context appContext;
    /**
     * Platform from the most recent registerFactory call. getUniqueId and getPlatform read it, and
     * platforms added with addFactory never replace it.
     */
    private AdPlatform adPlatform;
    /**
     * key为工厂类名，value为AdPlatform 包装对象类
     */
    private Map<Class<? extends PlatformConfigFactory>, AdPlatform> platformMap = new HashMap<>();
    /**
     * Keyed by the factory's runtime class, like platformMap, so a second factory of the same
     * class replaces the earlier pair. A platform whose config is missing here or disabled is
     * skipped by every dispatch loop.
     */
    private Map<Class<? extends PlatformConfigFactory>, AdPlatformConfig> configMap = new HashMap<>();
    private ResultCallback2<Map<String, String>> conversionCallback;
    /**
     * Set only by registerFactory; addFactory returns without effect while it is false.
     */
    private boolean initialized;
    private ResultCallback2<Map<String, String>> attributionCallback;


    private AdPlatformManager() {

    }

    public void onResume(Activity activity) {
        for (Class<? extends PlatformConfigFactory> cls : platformMap.keySet()) {
            AdPlatformConfig config = configMap.get(cls);
            AdPlatform platform = platformMap.get(cls);
            // A null config counts as disabled, so that platform is not resumed.
            if (config == null || !config.isEnabled()) {
                continue;
            }
            platform.onResume(activity);
        }
    }

    public void init(Context context) {
        LogHelper.d(TAG, "initADSDK context=" + context);
        // Stored before the loop because addAppsData calls getUniqueId, which hands this context
        // to the primary platform.
        appContext = context.getApplicationContext();
        for (Class<? extends PlatformConfigFactory> cls : platformMap.keySet()) {
            AdPlatformConfig config = configMap.get(cls);
            AdPlatform platform = platformMap.get(cls);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            // Runs before platform.init, so the Adjust entry already has the primary platform's
            // unique id in its public data when it is initialized.
            addAppsData(cls, config, platform);
            platform.init(context, config);
        }

    }

    public void setConversionCallback(ResultCallback2<Map<String, String>> conversionCallback) {
        this.conversionCallback = conversionCallback;
    }


    public void onPause(Activity activity) {
        for (Class<? extends PlatformConfigFactory> cls : platformMap.keySet()) {
            AdPlatformConfig config = configMap.get(cls);
            AdPlatform platform = platformMap.get(cls);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            platform.onPause(activity);
        }
    }

    public String getUniqueId() {
        if (adPlatform != null) {
            // Returns the primary platform's id; with no registered platform the result is the
            // empty string.
            return adPlatform.getUniqueId(appContext);
        }
        return "";
    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization gives one
     * instance across threads.
     */
    public static final AdPlatformManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdPlatformManager instance = new AdPlatformManager();
    }

    /**
     * Creates the primary platform and a config that is always enabled, wraps the config's
     * listener, and records both under the factory's class.
     */
    public void registerFactory(String key, PlatformConfigFactory factory) {
        AdPlatform platform = factory.createPlatform();
        AdPlatformConfig config = factory.createConfig(key, true);
        //hook住conversion数据回调事件
        hookConversionListener(config);
        // Each call replaces the primary platform, so the last registered factory supplies
        // getUniqueId.
        this.adPlatform = platform;
        this.platformMap.put(factory.getClass(), platform);
        this.configMap.put(factory.getClass(), config);
        this.initialized = true;
    }

    public AdPlatform getPlatform() {
        return this.adPlatform;
    }

    /**
     * Adds a secondary platform. An empty key, a null factory, or a null platform or config from
     * it leaves the maps unchanged. Its conversion listener is not wrapped, so its results never
     * reach the two callbacks.
     */
    public void addFactory(String key, boolean switchOn, PlatformConfigFactory factory) {
        if (!this.initialized) {
            return;
        }
        if (TextUtils.isEmpty(key) || factory == null) {
            return;
        }
        AdPlatform platform = factory.createPlatform();
        AdPlatformConfig config = factory.createConfig(key, switchOn);
        if (platform == null || config == null) {
            LogHelper.w("add ADPlatftorm failed!");
            return;
        }
        this.configMap.put(factory.getClass(), config);
        this.platformMap.put(factory.getClass(), platform);
    }

    /**
     * Only the Adjust entry gets the primary platform's unique id under the apps key. For example,
     * with AppsFlyer registered and Adjust added, Adjust carries the AppsFlyer id.
     */
    private void addAppsData(Class<? extends PlatformConfigFactory> cls, AdPlatformConfig config, AdPlatform platform) {
        if (cls == AdjustConfigFactory.class) {
            platform.addPublicData("apps", getUniqueId());
        }
    }

    public void setAttributionCallback(ResultCallback2<Map<String, String>> transformerCallback) {
        this.attributionCallback = transformerCallback;
    }

    /**
     * 增加一个proxy hook，在获得数据的时候根据需要转换callback
     *
     * @param config
     */
    private void hookConversionListener(AdPlatformConfig config) {
        // The factory's own listener is kept and called first in every method, so its logging runs
        // before the callbacks.
        final AdAttributionListener original = config.getConversionListener();
        config.setConversionListener(new AdAttributionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                original.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                original.onAttributionFailure(s);
            }

            @Override
            public void onConversionDataFail(String s) {
                original.onConversionDataFail(s);
                // A failure reaches only attributionCallback, with code 0; conversionCallback gets
                // no failure call.
                if (attributionCallback != null) {
                    attributionCallback.onFailure(0, s);
                }
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                original.onConversionDataSuccess(map);
                // Values are flattened to strings: null becomes the empty string and any other
                // value uses toString. For example, a Boolean true becomes the string "true".
                Map<String, String> stringObjectMap = new HashMap<>();
                for (String key : map.keySet()) {
                    Object val = map.get(key);
                    String strVal = val != null ? val.toString() : "";
                    stringObjectMap.put(key, strVal);
                }
                if (conversionCallback != null) {
                    // Both callbacks receive the same converted map, with code 1.
                    conversionCallback.onSuccess(1, stringObjectMap);
                }
                if (attributionCallback != null) {
                    attributionCallback.onSuccess(1, stringObjectMap);

                    // These checks read the original object map, where "true".equals matches only
                    // a String value, not a Boolean. The branch only writes a log line.
                    if ("Non-organic".equals(map.get("af_status"))) {

                        if ("true".equals(map.get("is_first_launch"))) {

                            //首次安装并且为非自然安装
                            LogHelper.d(TAG, "Appsflyer: 非自然安装，首次启动app");

                        }

                    }
                }

            }
        });

    }

    public void onCreate(Activity activity) {
        for (Class<? extends PlatformConfigFactory> cls : this.platformMap.keySet()) {
            AdPlatformConfig config = configMap.get(cls);
            AdPlatform platform = platformMap.get(cls);
            if (config == null || !config.isEnabled()) {
                continue;
            }
            platform.onCreate(activity);
        }
    }

    public void updateUninstallToken(Context context, String token) {
        for (Class<? extends PlatformConfigFactory> cls : this.platformMap.keySet()) {
            AdPlatformConfig config = configMap.get(cls);
            AdPlatform platform = platformMap.get(cls);
            // The null-context check sits inside the loop, so a null context skips every platform.
            if (config == null || !config.isEnabled() || context == null) {
                continue;
            }
            platform.updateServerUninstallToken(context, token);
        }
    }

    /**
     * 记录事件
     *
     * @param cls
     * @param eventName
     * @param data
     */
    public void trackEvent(Class<? extends PlatformConfigFactory> cls, String eventName, Map<String, Object> data) {
        trackEvent(cls, eventName, data, null);
    }

    /**
     * The event goes only to the platform registered under cls. An unknown class or a disabled
     * config drops it silently. The listener may be null, as the three-argument overload passes.
     */
    public void trackEvent(Class<? extends PlatformConfigFactory> cls,
                           String eventName, Map<String, Object> data, EventTrackListener eventTrackListener) {
        AdPlatform platform = platformMap.get(cls);
        AdPlatformConfig config = configMap.get(cls);
        if (platform == null || config == null || !config.isEnabled()) {
            return;
        }

        // Logs the platform's class name and the data, with an empty string when data is null.
        LogHelper.i(TAG, platform.getClass().getSimpleName()
                + " eventName=" + eventName
                + " data=" + (data == null ? "" : data.toString()));

        platform.trackEvent(eventName, data, eventTrackListener);
    }
}
