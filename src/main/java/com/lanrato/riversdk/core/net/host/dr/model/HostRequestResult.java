package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * How a request to a host went: the host, the brand host at the time, and whether it succeeded.
 */
public interface HostRequestResult {

    String getSld();

    String getBrandSld();

    boolean isSuccess();
}
