/*
 * Wraps a server reply as an int code, a message and an optional JSON payload that is attached
 * with setData after construction.
 */
package com.lanrato.riversdk.purchase5;

import org.json.JSONObject;

public class ApiResult {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR_20060 = 20060;
    public static final int CODE_ERROR_10001 = 10001;

    /**
     * The default 0 is always overwritten, since the only constructor assigns code.
     */
    private int code = 0;
    private String message;
    private JSONObject data;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setData(JSONObject jsonObject) {
        this.data = jsonObject;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Reflects only whether setData was given a non-null object; it does not look inside the JSON.
     */
    public boolean hasData() {
        return null != data;
    }

    public int getCode() {
        return code;
    }
}
