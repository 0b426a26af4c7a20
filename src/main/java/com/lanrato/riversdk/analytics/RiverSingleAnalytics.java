/*
 * Sends one event to a single given target, optionally with a result listener, by wrapping it in
 * an EventLog and sending it through RiverUnionAnalytics' validation, interception and delivery.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * 支持单个渠道
 */
public class RiverSingleAnalytics {

    public static void trackEvent(AnalyticsTarget analyticsTarget, String eventName, Map<String, Object> data){
        // Flags 0 and no listener, so the target's plain trackEvent is used.
        trackEvent(analyticsTarget,eventName,data, 0,null);
    }
    public static void trackEvent(AnalyticsTarget analyticsTarget, String eventName, Map<String, Object> data, int flags,AnalyticsResultListener listener) {
        SingleAnalyticsLog log = new SingleAnalyticsLog(analyticsTarget);
        log.setEventName(eventName);
        log.setData(data);
        log.setAnalyticsListener(listener);
        EventLog eventLog = new EventLog();
        eventLog.setFlags(flags);
        eventLog.setEventName(eventName);
        eventLog.addLog(log);
        RiverUnionAnalytics.getInstance().trackEventAsync(eventLog);
    }
}
