/*
 * Plain deprecated holder for one resolved IP of a host, with its ttl, creation timestamp, expiry
 * time and network operator. Equality and hashing use only host and ip, so two instances with
 * different ttl, timestamps or operators count as the same entry in sets and maps.
 */
package com.lanrato.riversdk.core.net.dns.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

/**
 * IP地址数据类
 */
@Deprecated
public class IPAddressData {

    //所属域名
    private String host;
    //IP地址
    private String ip;
    //ttl
    private int ttl;
    //创建时间
    private long timestamp;
    //过期时间
    private long expiredTime;
    //连通时的网络运营商
    private String netSp;

    public IPAddressData() {
    }

    public IPAddressData(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    public void setHost(String value) {
        this.host = value;
    }

    public String getHost() {
        return this.host;
    }

    public String getIp() {
        return ip;
    }

    public String getNetSp() {
        return netSp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 用于判断两个 IPAddressData 实例的 host-ip 是否相同！！而不是判断两个实例是否相等！！
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IPAddressData)) return false;
        final IPAddressData another = (IPAddressData) o;
        return StringUtils.isEqual((Object) this.getHost(), (Object) another.getHost()) &&
                StringUtils.isEqual((Object) this.getIp(), (Object) another.getIp());
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public int hashCode() {
        // Objects.hash exists only from API 19, so older devices hash the concatenated strings
        // instead. Both paths depend only on host and ip, which keeps them consistent with equals.
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.hash(host, ip);
        } else {
            // Concatenation lets different pairs collide, such as host a with ip bc and host ab
            // with ip c. That only spreads hashes less evenly; equal objects still hash equally.
            return (host + ip).hashCode();
        }
    }

    @Override
    public String toString() {
        return "IPAddressData{" + "\nhost=" + host + "\nip=" + ip + "\nnetSp=" + netSp + "\nttl=" + ttl +"\ntimestamp=" + timestamp + "\n}\n";
    }

    public void setTtl(int value) {
        ttl = value;
    }

    public void setIp(String str) {
        ip = str;
    }

    public void setNetSp(String value) {
        netSp = value;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setExpiredTime(long value) {
        expiredTime = value;
    }
}
