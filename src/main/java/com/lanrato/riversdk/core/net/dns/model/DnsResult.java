/*
 * Holds one host's resolved addresses together with an absolute expiry point in milliseconds on
 * the System.currentTimeMillis clock. isExpired compares that point with the current time, and the
 * setters replace the host, addresses or expiry in place.
 */
package com.lanrato.riversdk.core.net.dns.model;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * DNS解析结果
 */
public class DnsResult {
    private String host;
    private List<InetAddress> addresses;
    private long expiredTime; //过期时间点

    public DnsResult(String host, long expired, List<InetAddress> addressList) {
        this.host = host;
        this.expiredTime = expired;
        this.addresses = addressList;
    }

    public void setHost(String str) {
        host = str;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getHost() {
        return host;
    }

    /**
     * 该缓存是否已经过期
     * @return boolean
     */
    public boolean isExpired() {
        // The comparison is strict, so the entry still counts as valid at exactly expiredTime:
        // expiredTime 5000 with a current time of 5000 gives false.
        return System.currentTimeMillis() > expiredTime;
    }

    @Override
    public String toString() {
        // A null address list prints as the text null instead of throwing.
        return "DNSResult{" +
                "host='" + host + '\'' +
                ", expired=" + expiredTime +
                ", addressList=" + (addresses == null ? "null" : Arrays.toString(addresses.toArray())) +
                '}';
    }

    public void setExpiredTime(long value) {
        expiredTime = value;
    }

    public List<InetAddress> getAddressList() {
        return addresses;
    }

    public void setAddressList(List<InetAddress> addrList) {
        addresses = addrList;
    }
}
