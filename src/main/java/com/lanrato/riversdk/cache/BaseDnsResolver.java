/*
 * Shared base for the DNS resolvers in this package; recordLookup is an empty hook here.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.net.dns.DnsProvider;

public abstract class BaseDnsResolver implements DnsProvider {
    private static final String TAG = "BaseDNSService";

    protected void recordLookup(String name, String host) {
    }
}
