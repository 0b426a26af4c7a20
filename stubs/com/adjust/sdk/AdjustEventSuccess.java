/*
 * Stand-in for Adjust's event success data.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {
    public String adid;
    public String message;
    public String callbackId;
    public JSONObject jsonResponse;
}
