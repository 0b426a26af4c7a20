/*
 * Stand-in for Adjust's event: its token, callback parameters and callback id.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    final String eventToken;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    String callbackId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /**
     * Stores null or empty keys and values; Adjust's SDK rejects them.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
