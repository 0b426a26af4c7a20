/*
 * Stand-in for Google Play services' call status (Google's Maven only): a code (0 is success) and
 * a message.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Always null here; the real Status returns the resolution PendingIntent it was built with, if
     * any.
     */
    public PendingIntent getResolution() {
        return null;
    }

    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + CommonStatusCodes.getStatusCodeString(statusCode) + ", message=" + statusMessage + "}";
    }
}
