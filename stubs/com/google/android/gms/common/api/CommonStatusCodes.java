/*
 * Stand-in for Google Play services' common status codes.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SERVICE_MISSING = 1;
    public static final int API_NOT_CONNECTED = 17;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int code) {
        switch (code) {
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case API_NOT_CONNECTED:
                return "API_NOT_CONNECTED";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            // Code 0 lands here too, whereas Play services names it SUCCESS.
            default:
                return "unknown status code: " + code;
        }
    }
}
