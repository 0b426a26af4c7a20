package com.lanrato.riversdk.net.speedtest;

/**
 * <p>测量ip的可用性,超时时间</p>
 */
public interface SpeedTester
{
    /**
     * @param ip   ip 地址
     * @param host host的域名
     */
    int measure(String ip, String host);
}
