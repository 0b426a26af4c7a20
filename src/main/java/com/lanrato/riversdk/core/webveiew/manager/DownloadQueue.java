/*
 * Turns cache entries into PreloadTask downloads and hands them to a five-thread pool. enqueueAll
 * skips entries whose extension is not preloadable, HTML whose cached file already exists, and
 * resources whose local file hash equals the expected one. enqueue queues a single entry with none
 * of these checks. Both drain the staging deque straight into the pool, so the downloads run after
 * the call has returned.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.FileUrlCache;
import com.lanrato.riversdk.core.webveiew.model.PreloadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * download task queue
 */
public class DownloadQueue {
    private static final String TAG = "r1$S";
    private static volatile DownloadQueue instance;
    /**
     * A staging area between building tasks and submitting them; it is empty again after each
     * enqueue call.
     */
    private BlockingDeque<PreloadTask> taskQueue;
    private ThreadPoolManager threadPool;

    private DownloadQueue() {
        taskQueue = new LinkedBlockingDeque<>();
        threadPool = new ThreadPoolManager();
    }

    public static DownloadQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }

        return instance;
    }

    /**
     * enqueue all
     */
    public void enqueueAll(Context context, List<CacheEntry> downloadList) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        for (CacheEntry cacheEntry : downloadList) {
            String url = cacheEntry.getUrl();
            //检查是否可以预加载
            if (!WebViewCacheInterceptorInst.getInstance().showPreload(url)) {
                continue;
            }
            // 1、 检查文件是否存在
            String localUrl = FileUrlCache.getInstance().getRootPath();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (cacheEntry.isHtml()) {
                fileName = EncryptUtils.encrypt(url) + ".html";
            }

            File file = new File(localUrl + File.separator + fileName);
            // 2、检查文件hash
            if (cacheEntry.isHtml() && file.exists()) { //html存在，不更新
                LogHelper.i(TAG, "html file exists， url=" + cacheEntry.getUrl());
                continue;
            }
            String hash = EncryptUtils.encryptFile(file);
            // A null expected hash never matches, so such resources are downloaded every time.
            if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(hash)) {
                LogHelper.i(TAG, "resource file exists， url=" + cacheEntry.getUrl());
                continue;
            }
            // 重新更新
            cacheEntry.setFilePath(localUrl);
            cacheEntry.setFileName(fileName);
            PreloadTask task = new PreloadTask(context, cacheEntry);
            taskQueue.add(task);
        }

        drainQueue();
    }

    private void drainQueue() {
        // Every queued task is submitted at once; the pool's own queue, not this deque, limits how
        // many run together.
        while (taskQueue.size() > 0) {
            PreloadTask task = taskQueue.poll();
            threadPool.execute(task);
        }
    }

    public void enqueue(Context context, CacheEntry cacheEntry) {
        if (cacheEntry == null) {
            return;
        }
        PreloadTask task = new PreloadTask(context, cacheEntry);
        taskQueue.add(task);
        drainQueue();
    }
}
