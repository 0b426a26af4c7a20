/*
 * Wraps a fixed pool of five worker threads that runs download tasks; further submissions wait in
 * the executor's queue.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定大小线程池，执行下载任务
 */
public class ThreadPoolManager {
    private static final String TAG = "ThreadPoolManager";
    //固定只有五个线程去执行任务
    public final static int POOL_SIZE = 5;
    //需不需重新创建线程池
    private boolean needRecreate = false;
    private ExecutorService executor = null;

    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    /**
     * @param task 开始一个任务
     */
    public void execute(Runnable task) {
        // A null task is dropped before it reaches the executor.
        if (task == null) {
            return;
        }
        if (needRecreate) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        if (executor != null) { // is not null and is not shutdown
            // Once the executor is shut down, tasks are dropped without any error or log.
            if (executor.isTerminated() || executor.isShutdown()) {
                return;
            }
            executor.submit(task);
        }
    }
}
