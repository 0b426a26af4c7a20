package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.analytics.RiverSingleAnalytics;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Sends the monitor's events to the analytics pipeline. An event of a type goes out named after
 * the type, with its data under its name ({name: data}), the form that the AppsFlyer target merges
 * its common params into. Every event is then handed to recordEvent, which a subclass overrides
 * to act on it.
 */
public abstract class TrackEventHandler {

    private static final Set<String> blackListUrls = new CopyOnWriteArraySet<>();

    protected final Context context;

    public TrackEventHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Network errors of a URL that starts with one of these are not tracked. */
    public static void addBlackListUrl(String url) {
        blackListUrls.add(url);
    }

    public static boolean isBlackListUrl(String url) {
        for (String prefix : blackListUrls) {
            if (url != null && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String eventValueOf(Map<String, ?> data) {
        Object value = data == null ? null : data.get("eventValue");
        return value == null ? null : value.toString();
    }

    public void trackEvent(String eventName) {
        RiverUnionAnalytics.getInstance().trackEvent(eventName, new HashMap<String, Object>());
        recordEvent(null, eventName, null);
    }

    public void trackEvent(String eventType, String eventName) {
        trackEvent(eventType, eventName, new HashMap<String, Object>());
    }

    public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
        Map<String, Object> event = new HashMap<>();
        event.put(eventName, data == null ? new HashMap<String, Object>() : new HashMap<>(data));
        RiverUnionAnalytics.getInstance().trackEvent(eventType, event);
        recordEvent(eventType, eventName, eventValueOf(data));
    }

    public void trackEvent(String eventName, Map<String, Object> data) {
        RiverUnionAnalytics.getInstance().trackEvent(eventName,
                data == null ? new HashMap<String, Object>() : new HashMap<>(data));
        recordEvent(null, eventName, eventValueOf(data));
    }

    /**
     * A game's own event: to Firebase and AppsFlyer like the SDK's events, and to Adjust by the
     * game's event name.
     */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        Map<String, Object> value = new HashMap<>();
        value.put("eventValue", eventValue);
        for (AnalyticsTarget target : new AnalyticsTarget[]{AnalyticsProvider.FIREBASE, AnalyticsProvider.APPSFLYER}) {
            Map<String, Object> event = new HashMap<>();
            event.put(eventName, new HashMap<>(value));
            RiverSingleAnalytics.trackEvent(target, eventType, event);
        }
        Map<String, Object> adjust = new HashMap<>(value);
        adjust.put("eventName", eventName);
        RiverSingleAnalytics.trackEvent(AnalyticsProvider.ADJUST_FOR_GAME, eventType, adjust);
        recordEvent(eventType, eventName, eventValue);
    }

    /** Called after each event has been sent; does nothing here. */
    public void recordEvent(String eventType, String eventName, String eventValue) {
    }
}
