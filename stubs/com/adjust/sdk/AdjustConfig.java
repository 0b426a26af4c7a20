/*
 * Stand-in for Adjust's configuration: what the app sets before Adjust.onCreate.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    final Context context;
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;
    OnEventTrackingSucceededListener successListener;
    OnEventTrackingFailedListener failureListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        successListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        failureListener = listener;
    }

    /**
     * Ignored in this stub, whereas Adjust sets its log level from it.
     */
    public void setLogLevel(LogLevel logLevel) {
    }

    /**
     * Ignored here, whereas Adjust delays its start by these seconds.
     */
    public void setDelayStart(double seconds) {
    }
}
