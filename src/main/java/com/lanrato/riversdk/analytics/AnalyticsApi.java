/*
 * Entry points of the analytics facade: set it up once with listeners and targets, optionally add
 * an interceptor, then send named events with data and flags.
 */
package com.lanrato.riversdk.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface AnalyticsApi {

    void init(Context context, List<TrackListener> trackListeners, List<AnalyticsTarget> analyticsTargets);

    void setEventInterceptor(EventInterceptor eventBlocker);

    void trackEvent(String eventName, Map<String, Object> data);

    void trackEvent(String eventName, Map<String, Object> data, int flags);
}
