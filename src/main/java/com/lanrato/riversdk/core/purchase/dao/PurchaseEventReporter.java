/*
 * Sends login and purchase failure events to the attribution layer. Each goes out as one custom
 * event whose parameters hold a single caller-given key and value, routed through
 * AdPlatformManager to the AppsFlyer configuration.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.attribution.AdPlatformManager;
import com.lanrato.riversdk.attribution.AppsFlyerConfigFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付事件上报类，只做事件上报，无任何业务判断
 */
public class PurchaseEventReporter {
    public static final String CUSTOM_LOGIN_FAILED_EVENT = "custom_login_failed";
    public static final String CUSTOM_PURCHASE_FAILED_EVENT = "custom_purchase_failed";

    /**
     * Each call builds a fresh one-entry map, so nothing from earlier calls is carried over. A
     * null key or value is stored as given.
     */
    public static void reportLoginFailed(Context context,String key,Object value){
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        AdPlatformManager.getInstance().trackEvent(AppsFlyerConfigFactory.class, CUSTOM_LOGIN_FAILED_EVENT, map);
    }

    public static void reportPurchaseFailed(Context context,String key,Object value){
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        AdPlatformManager.getInstance().trackEvent(AppsFlyerConfigFactory.class, CUSTOM_PURCHASE_FAILED_EVENT, map);
    }
}
