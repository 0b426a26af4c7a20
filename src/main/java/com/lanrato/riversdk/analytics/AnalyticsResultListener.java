/*
 * Callback a target uses to report whether one tracked event succeeded or failed.
 */
package com.lanrato.riversdk.analytics;

import java.util.Map;

public interface AnalyticsResultListener {

    void onEventTrackSuccess(Map<String, String> successInfo);

    void onEventTrackFailure(Map<String, String> errorInfo);
}
