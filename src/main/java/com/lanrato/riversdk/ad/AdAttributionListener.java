/*
 * Receives attribution outcomes from an ad platform: conversion data, app-open attribution, and a
 * failure message for each.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

public interface AdAttributionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
