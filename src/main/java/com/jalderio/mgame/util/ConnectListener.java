/*
 * On each connectivity broadcast, looks up the active network and logs whether it is connected.
 */
package com.jalderio.mgame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Logs connectivity changes.
 */
public class ConnectListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected, so the log shows
        // false rather than failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        Logger.d("network connected:" + (info != null && info.isConnected()));
    }
}
