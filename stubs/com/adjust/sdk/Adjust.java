/*
 * Stand-in for the Adjust SDK (an attribution service; not rebuilt). It sends no tracked event
 * and answers each one through the config's success listener, echoing the event's callback id;
 * an event tracked before onCreate is dropped. The Adjust id is one id per install.
 */
package com.adjust.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class Adjust {

    private static AdjustConfig config;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = adjustConfig.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE)
                .getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            adjustConfig.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE)
                    .edit().putString("adid", adid).apply();
        }
    }

    public static String getAdid() {
        return adid;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setPushToken(String token, Context context) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void addSessionCallbackParameter(String key, String value) {
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            return;
        }
        if (config.successListener != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.adid = adid;
            success.message = "Event tracked";
            success.callbackId = event.callbackId;
            success.jsonResponse = new JSONObject();
            config.successListener.onFinishedEventTrackingSucceeded(success);
        }
    }
}
