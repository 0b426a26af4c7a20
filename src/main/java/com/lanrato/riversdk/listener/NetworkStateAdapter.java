/*
 * Implements both network callbacks as no-ops, so a subclass can override just the one it needs.
 */
package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.core.net.NetworkStateManager;

public class NetworkStateAdapter implements NetworkStateManager.NetworkChangeListener {
    @Override
    public void onConnected() {
        //do nothing
    }

    @Override
    public void onDisconnected() {
        //do nothing
    }
}
