/*
 * Common contract for wrapping one attribution SDK: identity and version queries, push-token
 * forwarding, a one-time init from an AdPlatformConfig, Activity lifecycle hooks, shared key-value
 * data, and event tracking with an optional result listener.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface AdPlatform {

    public String getName();

    public String getUniqueId(Context context);

    public String getSDKVersion();

    public void updateServerUninstallToken(Context context, String token);

    public void init(Context context, AdPlatformConfig config);

    public void onCreate(Activity activity);

    public void onStart(Activity activity);

    public void onPause(Activity activity);

    public void onResume(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void addPublicData(String key, String value);

    public void trackEvent(String eventName, Map<String, Object> eventValue);

    /**
     * Reports the delivery outcome through the listener as string maps; each implementation
     * decides which keys are present.
     */
    public void trackEvent(String eventName, Map<String, Object> eventValue, EventTrackListener listener);

}
