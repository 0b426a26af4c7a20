/*
 * Each method puts its arguments into a fresh map and sends one event of type
 * custom_sdk_statistics through RiverDataMonitor; the three events differ by name: host_switch,
 * host_available or host_upgrade.
 */
package com.lanrato.riversdk.support;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reports the host selection's decisions as statistics events.
 */
public class HostReporter {

    private static final String EVENT_TYPE = "custom_sdk_statistics";

    public static void reportHostSwitch(String newHost, String oldHost, int failedTimes) {
        Map<String, Object> data = new HashMap<>();
        data.put("newHost", newHost);
        data.put("oldHost", oldHost);
        // Numbers are sent as text, so three failures are recorded as "3".
        data.put("failedTimes", String.valueOf(failedTimes));
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, "host_switch", data);
    }

    public static void reportAvailableHost(String host, Set<String> hosts) {
        Map<String, Object> data = new HashMap<>();
        data.put("host", host);
        // The set is sent in its toString form, such as [a.com, b.com], and a null set is sent as
        // "null".
        data.put("hosts", String.valueOf(hosts));
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, "host_available", data);
    }

    public static void reportHostUpgrade(int priority, String host) {
        Map<String, Object> data = new HashMap<>();
        data.put("priority", String.valueOf(priority));
        // Priority is sent as text, the same way as the failure count.
        data.put("host", host);
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, "host_upgrade", data);
    }
}
