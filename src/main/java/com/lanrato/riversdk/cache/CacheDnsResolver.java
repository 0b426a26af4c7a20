/*
 * Serves DNS answers from a process-wide in-memory map that other code fills through the static
 * save method. lookup reads the map through getCache, which returns null for an empty host, a
 * miss, an expired entry or an empty address list. Only a non-empty result triggers recordLookup.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.DnsResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDnsResolver extends BaseDnsResolver {
    private static final String TAG = "CacheDNS";

    /**
     * Static, so every instance and the static save and clear methods share one map keyed by
     * hostname; a later save for the same host replaces the earlier entry.
     */
    private static final ConcurrentHashMap<String, DnsResult> cache = new ConcurrentHashMap<>();

    public CacheDnsResolver() {
    }

    public static void save(String hostname, int ttl, List<InetAddress> addresses) {
        // A null or empty list returns early, so it never overwrites an existing entry for the
        // host.
        if (addresses == null || addresses.size() <= 0) {
            // do nothing if the input error!!
            return;
        }

        LogHelper.i(TAG, "save(" + hostname + ") dns result:" + Arrays.toString(addresses.toArray()));

        long currTime = System.currentTimeMillis();
        // ttl is in seconds: with ttl 60 and currTime 1,000,000 ms, the entry expires at 1,060,000
        // ms.
        long expired = currTime + ttl * 1000;
        DnsResult toCache = new DnsResult(hostname, expired, addresses);

        // 放入全局缓存队列
        cache.put(hostname, toCache);
    }

    public static void clear() {
        if (cache != null && cache.size() > 0) {
            cache.clear();
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> result = getCache(host);
        if (result != null && result.size() > 0) {
            // 只有命中缓存时才记录
            recordLookup(getName(), host);
        }
        return result;
    }

    private List<InetAddress> getCache(String host) {
        LogHelper.d(TAG, "getCache host=" + host);
        if (StringUtils.isEmpty(host)) {
            return null;
        }
        ConcurrentHashMap<String, DnsResult> sourceCache = cache;
        DnsResult result = sourceCache.get(host);
        if (result == null) {
            LogHelper.d(TAG, "getCache not found in cacheMap!");
            return null;
        }
        LogHelper.i(TAG, "getCache result=" + StringUtils.describe(result));
        // Expiry is checked only on read: the stale entry is removed here and the caller sees a
        // miss.
        if (result.isExpired()) {
            LogHelper.d(TAG, "getCache memory result is expired!! " + "currTime=" + System.currentTimeMillis() + " expired=" + result.getExpiredTime());
            sourceCache.remove(host);
            return null;
        }
        if (result.getAddressList() != null && result.getAddressList().size() > 0) {
            LogHelper.d(TAG, "getCache match in memory result=" + Arrays.toString(result.getAddressList().toArray()));
            return result.getAddressList();
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
