/*
 * Routes events to AppsFlyer through AdPlatformManager, which is told the platform by passing
 * AppsFlyerConfigFactory.class. The listener variant relays the platform's result map to the
 * caller's listener, and getName reports "AppsFlyer".
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.analytics.AnalyticsResultListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.attribution.AdPlatformManager;
import com.lanrato.riversdk.attribution.AppsFlyerConfigFactory;

import java.util.Map;

class AppsFlyerTracker implements AnalyticsTarget {

    @Override
    public void trackEventWithListener(String eventName, Map<String, Object> map, final AnalyticsResultListener analyticsListener) {
        // The wrapper tolerates a null analyticsListener: both callbacks check it before relaying,
        // so the platform always receives a non-null listener.
        AdPlatformManager.getInstance().trackEvent(AppsFlyerConfigFactory.class, eventName, map, new EventTrackListener() {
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
        // Same routing by AppsFlyerConfigFactory.class, but with no listener, so success or
        // failure goes unreported.
        AdPlatformManager.getInstance().trackEvent(AppsFlyerConfigFactory.class, eventName, map);
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

}
