/*
 * Host plugin that judges a host reachable when a latency probe to port 80 returns a positive
 * round-trip time within a 2000 ms timeout; it is always active and reports PLUGIN_TAG as its
 * name.
 */
package com.lanrato.riversdk.hostplugin;

import com.lanrato.riversdk.host3.HostPlugin;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net2.LatencyProbe;

public class HostConnectivityPlugin implements HostPlugin {

    private static final String PLUGIN_TAG = "HostSocketTestPlugin";
    public static final int TIMEOUT_MS = 2000;
    public static final int PORT = 80;

    @Override
    public boolean checkHost(String host) {
        int rtt = LatencyProbe.measureLatency(host, PORT, TIMEOUT_MS);
        LogHelper.i(PLUGIN_TAG, "connectHost:" + host + " rtt:" + rtt);
        // A result of zero or below counts as unreachable.
        return rtt > 0;
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public String getName() {
        return PLUGIN_TAG;
    }
}
