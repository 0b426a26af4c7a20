/*
 * Adapts the Adjust SDK to the AdPlatform contract. init builds an AdjustConfig from the dev key
 * (used as the app token), the environment extra setting, the log level and the start delay, and
 * attaches listeners that turn Adjust attribution and event results into plain string maps. Every
 * tracked event gets a unique numeric callback id; when a listener is supplied it is parked in
 * callbackMap under that id, and the event-result listeners look it up by the id carried in each
 * result. Of the lifecycle hooks, only pause and resume do anything.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AdjustPlatform implements AdPlatform {
    public static final String TAG = "AdjustPlatform";
    /**
     * Key looked up in the config's extra settings; its value is passed unchecked as the Adjust
     * environment, with PRODUCTION and SANDBOX as the named choices.
     */
    public static final String ENVIRONMENT = "environment";
    public static final String PRODUCTION = "production";
    public static final String SANDBOX = "sandbox";

    /**
     * Keys of the attribution map handed to onAppOpenAttribution.
     */
    public static final String TRACKER_TOKEN = "trackerToken";
    public static final String TRACKER_NAME = "trackerName";
    public static final String NETWORK = "network";
    public static final String CAMPAIGN = "campaign";
    public static final String ADGROUP = "adGroup";
    public static final String CREATIVE = "creative";
    public static final String CLICK_LABEL = "clickLabel";
    public static final String ADID = "adid";

    /**
     * Keys of the maps given to EventTrackListener; WILL_RETRY is set only on failures, as 1 or 0.
     */
    public static final String CALLBACK_ID = "callbackId";
    public static final String MSG = "msg";
    public static final String WILL_RETRY = "willRetry";
    public static final String JSON_RESPONSE = "jsonResponse";

    private Context mContext;

    /**
     * Source of callback ids, starting at 100 and shared by both public trackEvent overloads;
     * getAndIncrement keeps ids unique across threads, e.g. three calls yield 100, 101, 102.
     */
    private final AtomicLong nextCallbackId = new AtomicLong(100);

    /**
     * Pending listeners keyed by callback id string, wrapped as synchronized so puts from
     * trackEvent and removals from the result listeners can run on different threads.
     */
    private Map<String, EventTrackListener> callbackMap = Collections.synchronizedMap(new HashMap<String, EventTrackListener>());


    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public String getUniqueId(Context context) {
        // The context argument is unused; the id comes from Adjust's adid.
        return Adjust.getAdid();
    }

    @Override
    public String getSDKVersion() {
        return Adjust.getSdkVersion();
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        Adjust.setPushToken(token, context);
    }

    @Override
    public void init(Context context, final AdPlatformConfig adConfig) {
        LogHelper.d(TAG, "AdjustPlatform init");
        mContext = context;
        // The generic dev key serves as the Adjust app token.
        String appToken = adConfig.getDevKey();
        // A missing environment entry yields null here, which is passed on unchanged.
        String environment = adConfig.getExtraConfig().get(ENVIRONMENT);

        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // Attribution changes are reported only when a conversion listener was set before init;
        // the listener is then re-read from adConfig on each change.
        if(adConfig.getConversionListener() != null) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // Flattens the attribution fields into a string map under the public key
                    // constants.
                    Map<String, String> result = new HashMap<>();
                    result.put(TRACKER_TOKEN, attribution.trackerToken);
                    result.put(TRACKER_NAME, attribution.trackerName);
                    result.put(NETWORK, attribution.network);
                    result.put(CAMPAIGN, attribution.campaign);
                    result.put(ADGROUP, attribution.adgroup);
                    result.put(CREATIVE, attribution.creative);
                    result.put(CLICK_LABEL, attribution.clickLabel);
                    result.put(ADID, attribution.adid);
                    adConfig.getConversionListener().onAppOpenAttribution(result);
                }
            });
        }
        config.setLogLevel(getRealLogLevel(adConfig.getLogLevel()));
        config.setDelayStart(adConfig.getDelayStart());
        Adjust.onCreate(config);
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                if (eventSuccessResponseData != null) {
                    String callbackId = eventSuccessResponseData.callbackId;
                    // Success is final, so the listener is removed and a later result with the
                    // same id finds nothing; events tracked without a listener have no entry and
                    // are skipped.
                    EventTrackListener listener = callbackMap.remove(callbackId);
                    if (listener != null) {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put(ADID, eventSuccessResponseData.adid);
                        result.put(MSG, eventSuccessResponseData.message);
                        result.put(CALLBACK_ID, eventSuccessResponseData.callbackId);
                        result.put(JSON_RESPONSE, eventSuccessResponseData.jsonResponse.toString());
                        listener.onEventTrackSuccess(result);
                    }
                }
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                if (eventFailureResponseData != null) {
                    String callbackId = eventFailureResponseData.callbackId;
                    // A failure marked for retry keeps the listener registered so the retried
                    // outcome can still reach it, while a final failure removes it; a retrying
                    // event can therefore notify the same listener more than once, e.g. failure
                    // with willRetry 1, then success.
                    EventTrackListener listener = eventFailureResponseData.willRetry
                            ? callbackMap.get(callbackId) : callbackMap.remove(callbackId);
                    if (listener != null) {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put(ADID, eventFailureResponseData.adid);
                        result.put(MSG, eventFailureResponseData.message);
                        result.put(CALLBACK_ID, eventFailureResponseData.callbackId);
                        result.put(JSON_RESPONSE, eventFailureResponseData.jsonResponse.toString());
                        result.put(WILL_RETRY, (eventFailureResponseData.willRetry ? "1" : "0"));
                        listener.onEventTrackFailure(result);
                    }
                }
            }
        });
    }

    /**
     * Maps the SDK-neutral level one-to-one onto Adjust's; any unmatched value falls back to
     * VERBOSE, and a null level throws NullPointerException from the switch.
     */
    private com.adjust.sdk.LogLevel getRealLogLevel(LogLevel logLevel) {
        switch (logLevel) {
            case VERBOSE:
                return com.adjust.sdk.LogLevel.VERBOSE;
            case DEBUG:
                return com.adjust.sdk.LogLevel.DEBUG;
            case INFO:
                return com.adjust.sdk.LogLevel.INFO;
            case WARN:
                return com.adjust.sdk.LogLevel.WARN;
            case ERROR:
                return com.adjust.sdk.LogLevel.ERROR;
            case ASSERT:
                return com.adjust.sdk.LogLevel.ASSERT;
            case SUPRESS:
                return com.adjust.sdk.LogLevel.SUPRESS;
        }
        return com.adjust.sdk.LogLevel.VERBOSE;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        // Only pause and resume are forwarded to Adjust; the other lifecycle hooks do nothing
        // here.
        Adjust.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void addPublicData(String key, String value) {
        // Stored as an Adjust session callback parameter.
        Adjust.addSessionCallbackParameter(key, value);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventValue) {
        // Still draws a callback id so ids stay unique, but registers no listener, so results for
        // this event reach no one.
        trackEvent(String.valueOf(nextCallbackId.getAndIncrement()), eventName, eventValue);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventValue, EventTrackListener listener) {
        long callbackId = nextCallbackId.getAndIncrement();
        // A null listener only skips registration; the event is tracked either way.
        if (listener != null) {
            callbackMap.put(String.valueOf(callbackId), listener);
        }
        trackEvent(String.valueOf(callbackId), eventName, eventValue);
    }

    /**
     * Builds the Adjust event: null values are skipped and the rest are sent as strings via
     * toString, e.g. {level: 5, name: null} sends only level="5"; a null eventValue map throws
     * NullPointerException.
     */
    private void trackEvent(String callbackId, String eventName, Map<String, Object> eventValue) {
        AdjustEvent event = new AdjustEvent(eventName);
        for (String key : eventValue.keySet()) {
            Object value = eventValue.get(key);
            if (value != null) {
                event.addCallbackParameter(key, value.toString());
            }
        }
        // The callback id lets the result listeners set up in init find the registered listener.
        event.setCallbackId(callbackId);
        Adjust.trackEvent(event);
    }
}
