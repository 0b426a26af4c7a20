/*
 * Measures an IP's round-trip time by running probes in a fixed order: ping first, then TCP. Each
 * probe is tried only if it is active, and the first non-negative result is returned. If no probe
 * is active or all of them return -1, the result is RTT_UNAVAILABLE. The first parameter here is
 * named host, and it is passed as the second argument to each probe.
 */
package com.lanrato.riversdk.net.speedtest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net.speedtest.probe.PingSpeedTest;
import com.lanrato.riversdk.net.speedtest.probe.TcpSpeedTest;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>dns 解析ip 优选算法。算法扩展实现 SpeedTest
 */
public class IpScoreCalculator implements SpeedTester
{
    private static final String TAG = "SpeedTestManager";

    public static final int RTT_UNAVAILABLE = -1;

    private final List<SpeedTestItem> items;

    public IpScoreCalculator()
    {
        items = new ArrayList<>();
        items.add(new PingSpeedTest());
        items.add(new TcpSpeedTest());
    }

    @Override
    public int measure(String host, String ip)
    {
        // The constructor always adds two probes, so this branch only returns -1 if the list
        // becomes empty later.
        if (items.size() == 0)
        {
            return RTT_UNAVAILABLE;
        }
        for (SpeedTestItem item : items)
        {
            if (item.isActivate())
            {
                LogHelper.i(TAG, "SpeedTest:" + item.getName() + " start! isActivate：" + item.isActivate());
                int rtt = item.measure(ip, host);
                LogHelper.i(TAG, "SpeedTest:" + item.getName() + " end! host:" + host + " ip:" + ip + " rtt:" + rtt);
                // 根据优先级进行 rtt 探测，某种探测手段如果返回了超时时间，就无需再探测
                if (rtt > RTT_UNAVAILABLE)
                {
                    // rtt > -1 accepts 0. For example, if ping returns -1 and TCP returns 42, the
                    // result is 42 and later probes are not run.
                    return rtt;
                }
            }
        }

        return RTT_UNAVAILABLE;
    }
}
