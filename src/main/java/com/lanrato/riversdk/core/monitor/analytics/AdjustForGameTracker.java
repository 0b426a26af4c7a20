/*
 * Sends events to Adjust as game events. The caller's event name goes alongside the map's
 * "eventName" value, which serves as the custom name. getName is inherited, so this target also
 * reports "Adjust".
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsResultListener;
import com.lanrato.riversdk.attribution.AdjustEventManager;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

class AdjustForGameTracker extends AdjustTracker {

    @Override
    public void trackEventWithListener(String eventName, Map<String, Object> map, final AnalyticsResultListener analyticsListener) {
        // No result callback is available for game events, so analyticsListener is never invoked.
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");
        // map must be non-null, and its "eventName" entry must be a String or absent, or the cast
        // throws.
        String customEventName = (String) map.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(eventName, customEventName, map);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {
        String customEventName = (String) map.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(eventName, customEventName, map);
    }

}
