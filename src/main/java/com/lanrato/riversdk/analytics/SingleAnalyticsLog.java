/*
 * The unit dispatched for each target: it pairs an event name and data with one target and an
 * optional result listener, and its tracking calls that target directly.
 */
package com.lanrato.riversdk.analytics;

/**
 * 某个渠道的单个事件日志
 */
public class SingleAnalyticsLog extends AnalyticsLog {
    public static final String TAG = "SingleAnalyticsLog";
    /**
     * 渠道
     */
    protected final AnalyticsTarget analyticsTarget;
    /**
     * 事件回调
     */
    protected AnalyticsResultListener analyticsListener;

    public SingleAnalyticsLog(AnalyticsTarget analyticsTarget) {
        this.analyticsTarget = analyticsTarget;
    }

    public AnalyticsResultListener getAnalyticsListener() {
        return analyticsListener;
    }

    public AnalyticsTarget getAnalyticsTarget() {
        return analyticsTarget;
    }

    public void setAnalyticsListener(AnalyticsResultListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    @Override
    void track() {
        // With a listener set, the target reports the outcome through it; otherwise the plain
        // trackEvent is used.
        if (analyticsListener != null) {
            analyticsTarget.trackEventWithListener(eventName, data, analyticsListener);

        } else {
            analyticsTarget.trackEvent(eventName, data);
        }
    }
}
