/*
 * Tracks network connectivity and passes each change on to registered listeners. startMonitoring
 * chooses one source by API level: a NetworkCallback from Lollipop on, or a CONNECTIVITY_ACTION
 * broadcast receiver before it, whose results go through an inner forwarder. Both paths end in
 * notifyListeners, which turns a state code into onConnected or onDisconnected on every listener
 * in the shared set. A single lazily created instance owns that set, so listeners can register
 * before or after monitoring starts.
 */
package com.lanrato.riversdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile NetworkStateManager instance;

    public interface NetworkChangeListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Registered only on the pre-Lollipop path, where startMonitoring pairs it with a
     * NetworkStateForwarder.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        private final NetworkChangeListener listener;


        public NetworkStateReceiver(NetworkChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "NetworkStateReceiver onReceive!");
            if (listener == null) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is read only below API 23. On newer releases the broadcast is
            // logged and no listener is called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }

        }
    }


    /**
     * The system calls onAvailable once for each network that comes up, so listeners can receive
     * several onConnected calls in a row.
     */
    public class RiverNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            LogHelper.i(TAG, "RiverNetworkCallback onAvailable!");
            super.onAvailable(network);
            notifyListeners(STATE_CONNECTED);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            LogHelper.w(TAG, "RiverNetworkCallback onLost!");
            super.onLost(network);
            notifyListeners(STATE_DISCONNECTED);
        }
    }

    /**
     * Copy-on-write, so notifyListeners loops over a snapshot and a listener can register or
     * unregister from inside its own callback. Adding an equal listener twice keeps one entry.
     */
    private final Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<>();

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call adds another callback or receiver, so two calls make every listener hear each
     * change twice.
     */
    public void startMonitoring(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkRequest request = new NetworkRequest.Builder()
                        .build();
                cm.registerNetworkCallback(request, new RiverNetworkCallback());
            }
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkStateReceiver(new NetworkStateForwarder()), filter);
        }
    }

    /**
     * Routes receiver events into the same notifyListeners path the NetworkCallback uses, so
     * listeners behave the same on both API ranges.
     */
    private class NetworkStateForwarder implements NetworkChangeListener {
        @Override
        public void onConnected() {
            notifyListeners(STATE_CONNECTED);
        }

        @Override
        public void onDisconnected() {
            notifyListeners(STATE_DISCONNECTED);
        }
    }

    public void registerListener(NetworkChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(NetworkChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Runs on the thread that delivered the system event. That is the main thread for the receiver
     * and a ConnectivityManager thread for the callback.
     */
    private void notifyListeners(int networkState) {
        LogHelper.i(TAG, "handleOnNetworkChange networkState:" + networkState);
        if (listeners.size() == 0) {
            return;
        }
        switch (networkState) {
            case STATE_CONNECTED: {
                for (NetworkChangeListener mlistener : listeners) {
                    mlistener.onConnected();
                }
            }
            break;
            case STATE_DISCONNECTED: {
                for (NetworkChangeListener mlistener : listeners) {
                    mlistener.onDisconnected();
                }
            }
            break;
            default:
                break;
        }
    }

}
