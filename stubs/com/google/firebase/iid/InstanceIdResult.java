/*
 * Stand-in for Firebase Instance ID's result (Google's Maven only).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
