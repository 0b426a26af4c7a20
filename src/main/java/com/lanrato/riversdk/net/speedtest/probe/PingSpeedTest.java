package com.lanrato.riversdk.net.speedtest.probe;

import com.lanrato.riversdk.dns.DnsConfig;
import com.lanrato.riversdk.net.speedtest.SpeedTestItem;

import java.net.InetAddress;

/**
 * Round trip to an IP by an ICMP echo (InetAddress.isReachable), in milliseconds; -1 when it does
 * not answer in time.
 */
public class PingSpeedTest extends SpeedTestItem {

    @Override
    public int measure(String ip, String host) {
        try {
            long start = System.currentTimeMillis();
            if (InetAddress.getByName(ip).isReachable(DnsConfig.CONNECT_TIMEOUT_MS)) {
                return (int) (System.currentTimeMillis() - start);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    @Override
    public boolean isActivate() {
        return true;
    }

    @Override
    public String getName() {
        return "PingSpeedTest";
    }
}
