/*
 * One analytics destination that receives each event, optionally with a result listener, and is
 * identified by its name.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

public interface AnalyticsTarget {

    void trackEvent(String eventName, Map<String, Object> data);

    void trackEventWithListener(String eventName, Map<String, Object> data, AnalyticsResultListener listener);

    String getName();
}
