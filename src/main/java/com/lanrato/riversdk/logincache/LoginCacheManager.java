/*
 * Reads, saves and deletes the per-user-type login cache through LoginFileCache, and reports cache
 * use to RiverDataMonitor. Reading submits the file load to the TaskExecutor and blocks the caller
 * for up to 3000 ms, then filters the result. An expired cache has its file deleted in the
 * background and yields null. A cache whose unique id differs from a non-empty requested id also
 * yields null, but its file is kept. Saving and deleting only check for null arguments and then
 * hand off using the application context.
 */
package com.lanrato.riversdk.logincache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LoginCacheManager {
    private static final String TAG = "LoginCacheManager";

    /**
     * Get login cache
     *
     * @param context
     * @param loginType login type {@link UserType}
     * @param uniqueId   Unique indications for the audience, such as the mobile phone number, email and other
     * @return LoginCache
     */
    public static LoginCache getLoginCache(Context context, final UserType loginType, String uniqueId) {
        // A null loginType or context returns null before any file work starts.
        if (loginType == null || context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        Future mGetCachedLoginInfoFuture = TaskExecutor.getInstance().submit(new Callable<LoginCache>() {
            @Override
            public LoginCache call() throws Exception {
                return LoginFileCache.getLoginCacheSync(appContext, loginType);
            }
        }, null);
        LoginCache cache = null;
        try {
            // A timeout, a cancellation or any failure of the load is logged and leaves cache
            // null, so the caller gets the same result as when no cache exists.
            cache = (LoginCache) mGetCachedLoginInfoFuture.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e ) {
            LogHelper.exception(TAG,e);
        } catch (Exception e) {
            LogHelper.exception(TAG,e);
        }
        if (cache == null) {
            return null;
        }
        // Expiry is checked before the id match, so a stale file is removed even when the caller
        // asked for a different user.
        if (cache.isExpired()) {
            LogHelper.d(TAG, "the cache is expire!!timestamp=" + cache.getTimestamp());
            LogHelper.d(TAG, "curr timestamp=" + System.currentTimeMillis() / 1000);
            LoginFileCache.deleteCacheAsync(context.getApplicationContext(), loginType);
            return null;
        }
        // A null or empty uniqueId skips this comparison and accepts whichever cache is stored for
        // the login type.
        if (StringUtils.isNotEmpty(uniqueId) && !uniqueId.equals(cache.getLoginUniqueId())) {
            LogHelper.d(TAG, "the cache login id not match!!uniqueId=" + cache.getLoginUniqueId());
            LogHelper.d(TAG, "curr uniqueId=" + uniqueId);
            return null;
        }
        return cache;
    }

    public static void saveLoginCache(Context context, LoginCache currLoginCache) {
        if (currLoginCache == null || context == null) {
            return;
        }
        LoginFileCache.saveCacheInFileAsync(context.getApplicationContext(), currLoginCache);
    }

    public static void deleteLoginCache(Context context, UserType loginType) {
        if (context != null) {
            LoginFileCache.deleteCacheByLoginType(context.getApplicationContext(), loginType);
        }
    }

    /**
     * Sends the stored TIMESTAMP as "cacheTime", together with the given reason, to the monitor,
     * keyed by the monitor's mapping of the user type; nothing is sent when either the type or the
     * cache is null.
     */
    public static void trackLoginCacheUse(UserType userType, String reason, LoginCache loginCache) {
        if (userType == null || loginCache == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cacheTime", loginCache.getTimestamp());
        params.put("reason", reason);

        RiverDataMonitor.getInstance().trackUseLoginCache(CallLoginType.get(userType), params);
    }

}
