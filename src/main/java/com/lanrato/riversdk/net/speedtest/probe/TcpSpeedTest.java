package com.lanrato.riversdk.net.speedtest.probe;

import com.lanrato.riversdk.dns.DnsConfig;
import com.lanrato.riversdk.net.speedtest.SpeedTestItem;
import com.lanrato.riversdk.net2.LatencyProbe;

/**
 * Time to open a TCP connection to an IP on the HTTPS port, in milliseconds; -1 when it fails.
 */
public class TcpSpeedTest extends SpeedTestItem {

    @Override
    public int measure(String ip, String host) {
        return LatencyProbe.measureLatency(ip, 443, DnsConfig.CONNECT_TIMEOUT_MS);
    }

    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public String getName() {
        return "TcpSpeedTest";
    }
}
