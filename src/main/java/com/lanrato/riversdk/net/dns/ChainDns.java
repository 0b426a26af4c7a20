/*
 * Resolves hostnames for OkHttp by trying a fixed chain of DNS providers. The chain uses the HTTP
 * provider, Google public DNS and a cache, sorted once at class load from highest to lowest
 * priority. The first enabled provider that returns a non-empty list wins. An answer from the HTTP
 * provider is also saved into the cache with the value 90. If every provider is disabled or
 * returns nothing, lookup throws UnknownHostException. Otherwise the winning list is reordered by
 * DnsManager before it is returned.
 */
package com.lanrato.riversdk.net.dns;

import com.lanrato.riversdk.cache.CacheDnsResolver;
import com.lanrato.riversdk.cache.GooglePublicDnsProvider;
import com.lanrato.riversdk.cache.HttpDnsProvider;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.dns.DnsManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/**
 * <p>根据优先级尝试解析域名，一旦解析成功就返回结果。
 */
public class ChainDns implements Dns
{
    private static final String TAG = "RiverSDKDNS";
    /**
     * 算法采用Dns解析策略模式，可以自行添加实现类
     */
    private static final List<DnsProvider> providers = new ArrayList<>();
    /**
     * Runs once per class load, and the list is shared by every instance. Collections.sort is
     * stable, so providers with equal priority keep this insertion order.
     */
    static
    {
        providers.add(new HttpDnsProvider());
        providers.add(new GooglePublicDnsProvider());
        providers.add(new CacheDnsResolver());
        // 配置的降序排序
        Collections.sort(providers, new Comparator<DnsProvider>()
        {
            @Override
            public int compare(DnsProvider lhs, DnsProvider rhs)
            {
                if (lhs == null || rhs == null)
                {
                    return 0;
                }
                // rhs minus lhs gives descending order. For example, with lhs=1 and rhs=3 the
                // result is 2, so the priority-3 provider comes first.
                return rhs.getPriority() - lhs.getPriority();
            }
        });
    }

    /**
     * Returns null, not an empty list, when no provider gives an answer. lookup turns that into an
     * exception.
     */
    private List<InetAddress> resolveWithProviders(String hostname) throws UnknownHostException
    {
        for (DnsProvider provider : providers)
        {
            // Logs every provider, including disabled ones, before skipping them.
            LogHelper.i(TAG, "DNSService:" + provider.getName() + " Priority：" + provider.getPriority() + " state：" + provider.isEnabled());
            if (!provider.isEnabled())
            {
                continue;
            }
            // Not caught here, so an UnknownHostException from one provider stops the chain
            // instead of falling through to the next.
            List<InetAddress> addresses = provider.lookup(hostname);
            if (addresses != null && addresses.size() > 0)
            {
                if (provider instanceof HttpDnsProvider)
                {
                    // Only HTTP results are saved, so an answer from Google DNS or from the cache
                    // itself is never written back to the cache.
                    CacheDnsResolver.save(hostname, 90, addresses);
                }
                return addresses;
            }
        }
        return null;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException
    {
        List<InetAddress> addresses = resolveWithProviders(hostname);
        if (addresses == null || addresses.size() == 0)
        {
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
        }
        // The provider's list is passed to DnsManager for final ordering, so the order returned
        // depends on DnsManager, not on the provider.
        return DnsManager.getInstance().sortInetAddresses(hostname, addresses);
    }
}
