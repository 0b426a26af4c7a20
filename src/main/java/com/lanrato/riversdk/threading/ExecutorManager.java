/*
 * Lazily created singleton that runs Runnables on a shared thread pool. The pool is built on first
 * use as a fixed pool of POOL_SIZE threads, unless setExecutor supplied one, and creation and
 * shutdown are synchronized on the instance. If no pool can be obtained the task runs on a new
 * Thread; if the pool is shut down or terminated the task is dropped with a warning. After
 * shutdown the field is cleared, so the next dispatch builds a fresh pool.
 */
package com.lanrato.riversdk.threading;

import com.lanrato.riversdk.support.LogWriter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {

    public static final String TAG = "ThreadPoolExecutor";
    public static final int POOL_SIZE = 2;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ExecutorManager instance;
    private ExecutorService executor = null;

    private ExecutorManager() {

    }

    public static ExecutorManager getInstance() {

        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    public void setExecutor(ExecutorService executor) {
        // Passing null clears the pool, so the next dispatch creates the default fixed pool.
        this.executor = executor;
    }

    public void submit(Runnable runnable) {

        // With submit, an exception thrown by the task is held in the returned Future, which is
        // discarded here; execute instead lets it reach the worker thread.
        this.dispatch(runnable, false);
    }

    private synchronized ExecutorService ensureExecutor() {

        if (executor == null) {

            try {
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return executor;
    }

    public void execute(Runnable runnable) {

        this.dispatch(runnable, true);
    }

    private void dispatch(Runnable runnable, boolean isExecuted) {

        if (runnable == null) {
            LogWriter.warn(TAG, "the runnable is null!");
            return;
        }

        ExecutorService executorService = ensureExecutor();
        if (executorService == null) {
            // Reached only when pool creation threw, so the task still runs on its own thread.
            new Thread(runnable).start();
            return;
        }

        // Guards against an executor given through setExecutor that the caller has already shut
        // down; in that case the task is dropped.
        if (!executorService.isTerminated() && !executorService.isShutdown()) {
            if (isExecuted) {
                executorService.execute(runnable);
            } else {
                executorService.submit(runnable);
            }
        } else {
            LogWriter.warn(TAG, "the executor is shutDown!");
        }
    }

    public synchronized void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and discards queued ones without running them.
            executor.shutdownNow();
        }
        executor = null;
    }
}
