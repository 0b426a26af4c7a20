/*
 * Singleton cache manager that turns a server resource description into downloads and answers
 * lookups from the shared file cache. updateCache merges the HTML URLs into the resource list as
 * HTML entries, passes the whole list to DownloadQueue, and then stores the reported version.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.FileUrlCache;
import com.lanrato.riversdk.webresource.WebResourcePrefs;

import java.util.List;

public class ResourceCacheManager extends AbstractCacheManager {
    private static final String TAG = "r1$K";
    private static volatile ResourceCacheManager instance;

    private ResourceCacheManager() {
    }

    public static ResourceCacheManager getInstance() {
        if (instance == null) {
            synchronized (ResourceCacheManager.class) {
                if (instance == null) {
                    instance = new ResourceCacheManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void updateCache(final Context context, CacheEntryData cacheEntryData) {
        if (cacheEntryData == null) {
            return;
        }
        List<String> htmlList = cacheEntryData.getHtmls();
        List<CacheEntry> entryList = cacheEntryData.getLists();

        // The version is saved as soon as enqueueAll returns, which is before the queued downloads
        // have run on the pool.
        int version = cacheEntryData.getVersion();
        // 1 合并html到资源列表
        for (String url : htmlList) {
            CacheEntry entry = new CacheEntry(url);
            entry.setHtml(true);
            entryList.add(entry);
        }

        // 2 加入静态资源更新列表
        DownloadQueue.getInstance().enqueueAll(context, entryList);

        // 3 更新本地storage资源包版本
        new WebResourcePrefs().setResourceVersion(context, version);
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());

        // Only logs; nothing is updated and the result is always false.
        return false;
    }

    @Override
    public CacheEntry getCacheEntry(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);

        // Looks the URL up in the FileUrlCache singleton, which is also where the interceptor's
        // root path is set.
        return FileUrlCache.getInstance().getEntry(url);
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");

        FileUrlCache.getInstance().clear();
    }
}
