/*
 * Forwards events to Adjust's SDK event tracking, either without a result or with a listener. In
 * the listener case, the anonymous EventTrackListener relays Adjust's success or failure map
 * unchanged to the caller's listener.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.analytics.AnalyticsResultListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.attribution.AdjustEventManager;

import java.util.Map;

class AdjustTracker implements AnalyticsTarget {

    @Override
    public void trackEventWithListener(String eventName, Map<String, Object> map, final AnalyticsResultListener analyticsListener) {
        // Wrapping lets analyticsListener be null: Adjust still gets a listener, and each callback
        // checks for null before relaying.
        AdjustEventManager.getInstance().trackSdkEvent(eventName, map, new EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> map) {
                if (null != analyticsListener) {
                    analyticsListener.onEventTrackFailure(map);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> map) {
                if (null != analyticsListener) {
                    analyticsListener.onEventTrackSuccess(map);
                }
            }
        });
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {
        // Uses the overload without a listener, so no result is reported back.
        AdjustEventManager.getInstance().trackSdkEvent(eventName, map);
    }

    @Override
    public String getName() {
        return "Adjust";
    }

}
