/*
 * Adapts the AppsFlyer SDK to the AdPlatform contract. init stores the application context and dev
 * key, wraps the configured AdAttributionListener in an AppsFlyer conversion listener, subscribes
 * to deep links and initialises the SDK; onCreate must follow it, since it starts the SDK with the
 * stored key and sets a persisted customer user id. Conversion data and deep-link click data both
 * reach the caller through onConversionDataSuccess, tagged by the type key, and the shared
 * onceCallback flag lets only the first of them through. Events are logged only after init has set
 * the context.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AppsFlyerPlatform implements AdPlatform {

    public static final String TAG = "AppsFlyerPlatform";
    /**
     * Key added to data passed to onConversionDataSuccess; its value is CONVERSION or DEEPLINK
     * depending on the source.
     */
    public static final String TYPE = "type";
    public static final String CONVERSION = "conversion";
    public static final String DEEPLINK = "deeplink";

    public static final String MSG = "msg";

    private String mKey;

    private Context mContext;

    /**
     * Set by whichever of the conversion or deep-link paths delivers first, after which deliveries
     * from either path are dropped; it never resets, so at most one onConversionDataSuccess call
     * is made per instance.
     */
    private AtomicBoolean onceCallback = new AtomicBoolean(false);


    @Override
    public String getName() {
        return "AppsFlyer";
    }

    @Override
    public String getUniqueId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    @Override
    public String getSDKVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    @Override
    public void init(Context context, AdPlatformConfig adConfig) {

        // The application context is kept rather than the passed one, and is later used for event
        // logging.
        mContext = context.getApplicationContext();
        mKey = adConfig.getDevKey();

        final AdAttributionListener listener = adConfig.getConversionListener();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The listener check comes first, so with no listener the flag stays unset; the
                // SDK map is copied so adding the type key does not alter it, and a null map
                // yields only the type entry.
                if (listener != null && onceCallback.compareAndSet(false, true)) {
                    Map<String, Object> extra = new HashMap<String, Object>();
                    if (conversionData != null) {
                        for (String key : conversionData.keySet()) {
                            extra.put(key, conversionData.get(key));
                        }
                    }
                    extra.put(TYPE, CONVERSION);
                    listener.onConversionDataSuccess(extra);
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                // Failures and app-open attribution are forwarded every time, outside the
                // once-only gate.
                if (listener != null) {
                    listener.onConversionDataFail(error);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                if (listener != null) {
                    listener.onAppOpenAttribution(conversionData);
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                if (listener != null) {
                    listener.onAttributionFailure(error);
                }
            }
        };

        // Debug logging is switched on regardless of config, then the level is set from the
        // config.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(getRealLogLevel(adConfig.getLogLevel()));
        // Subscribed before the init call below; only results with status FOUND are handled, and
        // all others are ignored.
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                if(deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
                    DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                    // Any exception while reading the click event, e.g. a null click event, is
                    // caught and only logged, so no callback is made.
                    try {
                        JSONObject clickEvent = deepLinkObj.getClickEvent();
                        LogHelper.d(TAG, "The DeepLink data is: " + clickEvent);
                        Map<String, Object> extra = new HashMap<String, Object>();
                        // Copies every click-event field, then tags the map with the deep-link
                        // type.
                        Iterator<String> iter = clickEvent.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            extra.put(key, clickEvent.get(key));
                        }
                        extra.put(TYPE, DEEPLINK);
                        if (listener != null && onceCallback.compareAndSet(false, true)) {
                            onceCallback.set(true); // 该回调可能会被调多次，这里加个开关控制，确保该回调只会被调一次
                            listener.onConversionDataSuccess(extra);
                        }
                    } catch (Exception e) {
                        LogHelper.d(TAG, "DeepLink data came back null");
                    }
                }
            }
        });

        // Initialises with the stored key and the original context, not the application one.
        AppsFlyerLib.getInstance().init(mKey, conversionListener, context);
    }

    /**
     * WARN maps to WARNING; ASSERT, SUPRESS or any other unmatched level falls to NONE, and a null
     * level throws NullPointerException from the switch.
     */
    private AFLogger.LogLevel getRealLogLevel(LogLevel logLevel) {
        switch (logLevel) {
            case VERBOSE:
                return AFLogger.LogLevel.VERBOSE;
            case DEBUG:
                return AFLogger.LogLevel.DEBUG;
            case INFO:
                return AFLogger.LogLevel.INFO;
            case WARN:
                return AFLogger.LogLevel.WARNING;
            case ERROR:
                return AFLogger.LogLevel.ERROR;
        }
        return AFLogger.LogLevel.NONE;
    }

    @Override
    public void onCreate(Activity activity) {
        // Relies on init having set mKey.
        AppsFlyerLib.getInstance().start(activity.getApplication(), mKey);
        // The customer user id is a UUID persisted by CustomUserId, so the same id is reported on
        // each launch.
        CustomUserId customUserId = new CustomUserId(activity);
        UUID uuid = customUserId.getUserId();
        String customerId = uuid.toString();
        LogHelper.i(TAG, customerId);
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Shared data is not supported by this platform; the call is ignored.
     */
    @Override
    public void addPublicData(String key, String value) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventValue) {
        // Events tracked before init are dropped with an error log instead of being passed to the
        // SDK.
        if (mContext == null) {
            LogHelper.e(TAG, eventName + " event tracked before init!");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValue);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventValue, final EventTrackListener listener) {
        // Before init the event is dropped and the listener is never called, for neither success
        // nor failure.
        if (mContext == null) {
            LogHelper.e(TAG, eventName + " evnet tracked before init!");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    // Success carries an empty map, unlike the Adjust wrapper, which includes
                    // response details.
                    listener.onEventTrackSuccess(new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (listener != null) {
                    // Only the message is reported; the numeric error code is discarded.
                    Map<String, String> result = new HashMap<String, String>();
                    result.put(MSG, msg);
                    listener.onEventTrackFailure(result);
                }
            }
        });
    }

}
