/*
 * Holds one host string with an integer priority and a thread-safe failure counter for that host.
 * A host counts as available while its string is non-empty and it has failed fewer than five
 * times; incrementFailedTimes and resetFailedTimes move it across that line. Equality and hashing
 * use only host and priority, so the failure count and the upgrade flag do not affect set or map
 * lookups.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class HostInfo implements HostManager, Serializable {
    private static final long serialVersionUID = 1392392289302930L;

    private int hostPriority;
    private String host;
    /**
     * Volatile so a value set by markHostUpgraeStatus on one thread is seen by canUseHostUpgrae on
     * another; starts as true.
     */
    private volatile boolean useHostUpgrae = true;
    /**
     * Atomic so increments from several threads at once are not lost.
     */
    private AtomicInteger failedTimes = new AtomicInteger();

    public HostInfo(int newHostPriority, String newHost) {
        hostPriority = newHostPriority;
        host = newHost;
    }

    public boolean canUseHostUpgrae() {
        return useHostUpgrae;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HostInfo)) {
            return false;
        }

        HostInfo hostInfo = (HostInfo) obj;
        return Objects.equals(getHost(), hostInfo.getHost())
                && (getHostPriority() == hostInfo.getHostPriority());
    }

    public int getFailedTimes() {
        return failedTimes.get();
    }

    public String getHost() {
        return host;
    }

    public int getHostPriority() {
        return hostPriority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getHostPriority(), getHost());
    }

    public void incrementFailedTimes() {
        failedTimes.incrementAndGet();
    }

    /**
     * Four failures still pass; the fifth increment makes this false until resetFailedTimes runs.
     */
    public boolean isAvailable() {
        return StringUtils.isNotEmpty(host) && failedTimes.get() < 5;
    }

    public boolean isBrandHost() {
        return isValidHost() && hostPriority == -1;
    }

    public boolean isMainHost() {
        return isValidHost() && hostPriority == 9;
    }

    public boolean isValidHost() {
        return StringUtils.isNotEmpty(host);
    }

    public void markHostUpgraeStatus(boolean newHostUpgrae) {
        useHostUpgrae = newHostUpgrae;
    }

    public void resetFailedTimes() {
        if (failedTimes.get() == 0) {
            return;
        }

        failedTimes.set(0);
    }

    public void setHost(String newHost) {
        host = newHost;
    }

    public void setHostPriority(int newHostPriority) {
        hostPriority = newHostPriority;
    }

    @Override
    public String toString() {
        return "HostInfo{hostPriority=" + hostPriority + ", host=" + host + "}";
    }
}
