/*
 * Holds one shared instance of each tracker, created when the class loads, so callers choose a
 * target by constant instead of constructing trackers.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsTarget;

public final class AnalyticsProvider {

    public static final AnalyticsTarget APPSFLYER = new AppsFlyerTracker();
    public static final AnalyticsTarget FIREBASE = new FirebaseTracker();
    public static final AnalyticsTarget ADJUST = new AdjustTracker();
    public static final AnalyticsTarget ADJUST_FOR_GAME = new AdjustForGameTracker();

}
