/*
 * Resolves a host with OkHttp's system DNS on TaskExecutor, passing 3000 ms to submitWithTimeout.
 * Any exception from waiting on the future is logged and turns into a null result, so a system
 * UnknownHostException does not reach the caller.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.Dns;

public class HttpDnsProvider extends BaseDnsResolver {

    private static final String TAG = "LocalDNS";

    @Override
    public List<InetAddress> lookup(final String host) throws UnknownHostException {
        Future<List<InetAddress>> future = TaskExecutor.getInstance().submitWithTimeout(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                long startTimes = System.currentTimeMillis();
                List<InetAddress> result = Dns.SYSTEM.lookup(host);
                long costTimes = (System.currentTimeMillis() - startTimes);
                LogHelper.d(TAG, "lookup(" + host + ") cost:" + costTimes);
                // recordLookup runs on the executor thread, and only when the system resolver
                // returned addresses.
                if (result != null && result.size() > 0) {
                    recordLookup(getName(), host);
                }
                return result;
            }
        }, 3000L, null);

        try {
            // get takes no timeout argument here, so the caller waits for the future returned by
            // submitWithTimeout to complete.
            return future.get();
        } catch (Exception e) {
            LogHelper.w(TAG, "Broken system behaviour for dns lookup of '" + host + "'");
            LogHelper.w(TAG, e);
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
