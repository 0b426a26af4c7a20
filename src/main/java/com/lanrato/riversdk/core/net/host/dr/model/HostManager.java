package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * Marks a host of the host table.
 */
public interface HostManager {
}
