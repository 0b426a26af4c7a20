/*
 * Stand-in for Google Play services' result callback (Google's Maven only).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
