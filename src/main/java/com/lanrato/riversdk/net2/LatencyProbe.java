/*
 * Measures a host's latency as the milliseconds a TCP connect takes, returning -1 on any failure
 * or timeout.
 */
package com.lanrato.riversdk.net2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LatencyProbe {

    /**
     * 返回延时，单位ms
     * -1表示连接失败或超时
     *
     * @param host    主机ip或者域名
     * @param port    端口
     * @param timeout 超时时间
     * @return 延时(ms)，失败时为-1
     */
    public static int measureLatency(String host, int port, int timeout) {
        Socket socketTcp = null;
        try {
            // The clock starts before the Socket is created, so its construction is counted in the
            // result.
            long time_begin = System.currentTimeMillis();
            socketTcp = new Socket();
            // timeout is in milliseconds; under java.net.Socket a value of 0 means wait without
            // limit.
            socketTcp.connect(new InetSocketAddress(host, port), timeout);
            // The span is computed before the finally block runs, so closing the socket is not
            // included.
            int timeSpan = (int) (System.currentTimeMillis() - time_begin);
            return timeSpan;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, so the socket is closed whether connect
            // worked or threw.
            if (socketTcp != null) {
                try {
                    socketTcp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

}
