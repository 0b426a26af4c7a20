/*
 * Contract for a pluggable host check: an activation flag, a host test and a name.
 */
package com.lanrato.riversdk.host3;

public interface HostPlugin {

    boolean isActivated();
    boolean checkHost(String host);
    String getName();
}
