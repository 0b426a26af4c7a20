package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: a worker pool for background work, one ordered worker for scheduled work,
 * and a Handler on the main looper for UI work.
 */
public class TaskExecutor {

    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "river-task-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    };

    private static volatile TaskExecutor instance;

    private final ExecutorService executorService = Executors.newCachedThreadPool(THREAD_FACTORY);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(THREAD_FACTORY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Work that may run off the caller's thread does so. */
    public static boolean isAsyncEnabled() {
        return true;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public ExecutorService getExecutor() {
        return executorService;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    public void runOnIoThread(Runnable runnable) {
        execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public void runOnWorkThread(Runnable runnable) {
        execute(runnable);
    }

    public void executeOnWorkThread(Runnable runnable) {
        execute(runnable);
    }

    /** Runs on the one ordered worker, after the work scheduled before it. */
    public void schedule(Runnable runnable) {
        scheduler.execute(runnable);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executorService.submit(task);
    }

    public Future<?> submit(Runnable task) {
        return executorService.submit(task);
    }

    /** Runs the task on the given executor, or on the pool when it is null. */
    public <T> Future<T> submit(Callable<T> task, ExecutorService executor) {
        return (executor != null ? executor : executorService).submit(task);
    }

    public <T> Future<T> submit(Callable<T> task, long delayMs) {
        final FutureTask<T> future = new FutureTask<>(task);
        scheduler.schedule(() -> executorService.execute(future), delayMs, TimeUnit.MILLISECONDS);
        return future;
    }

    /** Like submit, and the task is cancelled when it has not ended after timeoutMs. */
    public <T> Future<T> submitWithTimeout(Callable<T> task, long timeoutMs, ExecutorService executor) {
        final Future<T> future = submit(task, executor);
        scheduler.schedule(() -> future.cancel(true), timeoutMs, TimeUnit.MILLISECONDS);
        return future;
    }

    /** Runs on the main thread: at once when called there, else posted. */
    public void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public void executeOnMain(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /** Posted to the main looper, also when called on the main thread. */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public void runOnUiThreadDelayed(Runnable runnable, long delayMs) {
        postDelayed(runnable, delayMs);
    }
}
