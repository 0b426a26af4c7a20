/*
 * Runs each task's retry runnable on a fixed pool of THREAD_COUNT (3) worker threads. shutdown
 * stops running work through shutdownNow and drops the pool, and the next submit builds a fresh
 * pool, so the manager stays usable after a shutdown. Tasks without a retry runnable are ignored.
 */
package com.lanrato.riversdk.download;

import com.lanrato.riversdk.download3.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    public static final String TAG = "ThreadPoolManager";

    public static final int THREAD_COUNT = 3;
    private ExecutorService executor;
    private boolean isStopped = false;

    public ThreadPoolManager() {
        executor = null;
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    public void submit(DownloadTask task) {
        if (task == null || task.getRetryRunnable() == null) {
            return;
        }
        if (isStopped) {
            this.executor = Executors.newFixedThreadPool(THREAD_COUNT);
            isStopped = false;
        }
        if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
            executor.submit(task.getRetryRunnable());
        }
    }

    public void shutdown() {
        isStopped = true;
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }

}
