/*
 * Records how well one IP of a host has connected: a grade, success and error counts, last success
 * and failure times, a creation timestamp with its date string, the operator and the round-trip
 * time. The prev and next fields let ConnectInfoQueue chain instances into its list without
 * wrapper nodes. The timestamp is the key both queue types sort by, and equality by host and ip is
 * how they find an entry to replace.
 */
package com.lanrato.riversdk.core.net.dns.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

/**
 * IP连通情况信息类
 */
public class IPConnectInfo {

    //所属域名
    private String host;
    //IP地址
    private String ip;
    //连通质量评分
    private float grade;
    //总共连通成功的次数
    private int totalSuccCount;
    //总共连通错误的次数
    private int totalErrorCount;
    //上次连通成功的时间
    private long lastSuccTime;
    //上次连通失败的时间
    private long lastFailedTime;
    //创建时间
    private long timestamp;
    //创建时间的日期格式
    private String date;
    //连通时的网络运营商
    private String netSp;
    //往返时延
    private int rtt;

    //用于双向链表连接
    IPConnectInfo prev;
    /**
     * Package-private so ConnectInfoQueue in this package can relink instances directly. Both
     * fields stay null until a queue links the instance.
     */
    IPConnectInfo next;

    public IPConnectInfo() {
    }

    public IPConnectInfo(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    public void setRtt(int value) {
        this.rtt = value;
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

    public long getLastFailedTime() {
        return lastFailedTime;
    }

    /**
     * 用于判断两个 IPConnectInfo 实例发向 host-ip 是否相同！！而不是判断两个实例是否相等！！
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IPConnectInfo)) return false;
        final IPConnectInfo another = (IPConnectInfo) o;
        return StringUtils.isEqual((Object) this.getHost(), (Object) another.getHost()) &&
                StringUtils.isEqual((Object) this.getIp(), (Object) another.getIp());
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public String getNetSp() {
        return netSp;
    }

    public int getRtt() {
        return rtt;
    }

    @Override
    public int hashCode() {
        // Uses the same host-and-ip hashing as IPAddressData, calling Objects.hash only from API
        // 19, so it agrees with equals on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.hash(host, ip);
        } else {
            return (host + ip).hashCode();
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotalErrorCount() {
        return totalErrorCount;
    }

    public int getTotalSuccCount() {
        return totalSuccCount;
    }

    /**
     * Both queues reject entries that fail this check. date must be set as well as host and ip, so
     * an entry built with the two-argument constructor stays invalid until setDate is called.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(host) &&
                StringUtils.isNotEmpty(ip) &&
                StringUtils.isNotEmpty(date);
    }

    @Override
    public String toString() {
        // Prints only host, ip, grade and date.
        return "IPConnectInfo{" +
                "host='" + host + '\'' +
                ", ip='" + ip + '\'' +
                ", grade=" + grade +
                ", date='" + date + '\'' +
                '}';
    }

    public void setLastFailedTime(long value) {
        lastFailedTime = value;
    }

    public void setLastSuccTime(long value) {
        lastSuccTime = value;
    }

    public void setIp(String str) {
        ip = str;
    }

    public void setNetSp(String value) {
        netSp = value;
    }

    public void setGrade(float value) {
        grade = value;
    }

    public void setTotalErrorCount(int errorCount) {
        totalErrorCount = errorCount;
    }

    public void setTotalSuccCount(int succCount) {
        totalSuccCount = succCount;
    }

    public String getDate() {
        return date;
    }

    public float getGrade() {
        return grade;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setDate(String str) {
        date = str;
    }
}
