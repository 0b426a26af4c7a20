/*
 * Declares the cache operations a manager must supply: applying a downloaded resource list,
 * updating one entry, looking up the cached entry for a URL, and clearing everything.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * 缓存管理类
 *
 */
public abstract class AbstractCacheManager {

    public abstract void updateCache(Context context, CacheEntryData cacheEntryData);

    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    public abstract CacheEntry getCacheEntry(Context context, String url);

    public abstract void clearAll(Context context);
}
