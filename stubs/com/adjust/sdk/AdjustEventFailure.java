/*
 * Stand-in for Adjust's event failure data.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventFailure {
    public String adid;
    public String message;
    public String callbackId;
    public JSONObject jsonResponse;
    public boolean willRetry;
}
