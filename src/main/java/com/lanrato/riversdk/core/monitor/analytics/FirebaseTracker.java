/*
 * Logs events to Firebase Analytics using the SDK's application context. The listener variant
 * reuses the plain path, so it never reports a result.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.os.Bundle;

import com.lanrato.riversdk.analytics.AnalyticsResultListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

class FirebaseTracker implements AnalyticsTarget {

    @Override
    public void trackEventWithListener(String eventName, Map<String, Object> map, final AnalyticsResultListener analyticsListener) {
        // 不回调监听，直接使用无回调上报逻辑
        trackEvent(eventName,map);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {
        // The FirebaseAnalytics instance is fetched from the proxy's context on every call.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(RiverSDKApplicationProxy.getContext());
        // Only the event name reaches Firebase: the bundle stays empty and map is not read.
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public String getName() {
        return "Firebase";
    }

}
