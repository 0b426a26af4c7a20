/*
 * Registers itself for the close-system-dialogs broadcast between startWatch and stopWatch, and
 * maps the broadcast's "reason" extra to the listener's two callbacks. The listener can be set or
 * swapped at any time. Broadcasts that arrive while no listener is set are dropped.
 */
package com.jalderio.mgame.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key is pressed (or held for the recent apps), from the system
 * dialogs' close broadcast.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private OnHomePressedListener listener;
    /**
     * Makes startWatch and stopWatch idempotent. Registering twice would deliver each broadcast
     * twice, and unregistering a receiver that is not registered throws.
     */
    private boolean watching;

    public HomeWatcherReceiver(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(this);
            watching = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // A broadcast with no reason ends here without a callback.
        if (listener == null || reason == null) {
            return;
        }
        if ("homekey".equals(reason)) {
            listener.onHomePressed();
        } else if ("recentapps".equals(reason)) {
            // Any reason other than these two is ignored.
            listener.onHomeLongPressed();
        }
    }
}
