package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Base of the callbacks that the game hands to the SDK. Each subclass overrides what it needs.
 */
public abstract class ResultCallback3 {

    public void onResult(int statusCode, Map<String, String> msg) {
    }

    public void onViewShow() {
    }

    public void onViewDismiss() {
    }
}
