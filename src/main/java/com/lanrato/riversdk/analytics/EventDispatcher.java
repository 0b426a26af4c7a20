/*
 * Runs event tasks on TaskExecutor with at most six running at once and queues the rest. A running
 * count and a pending queue are shared under the dispatcher's lock: enqueue either starts a task
 * or queues it, and each finished task frees its slot and starts one queued task.
 */
package com.lanrato.riversdk.analytics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class EventDispatcher {
    public static final int MAX_CONCURRENT_TASKS = 6;
    public static final String TAG = "EventDispatcher";

    private EventDispatcher() {

    }

    private static volatile EventDispatcher instance;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }


    /**
     * Counts tasks handed to TaskExecutor that have not yet finished; under the lock it stays
     * between 0 and MAX_CONCURRENT_TASKS.
     */
    private AtomicInteger runningCount = new AtomicInteger(0);
    private Queue<EventTask> pendingTasks = new LinkedBlockingDeque<>();


    public synchronized void enqueue(EventTask task) {
        if (task == null) {
            LogHelper.w(TAG, "the task is null!");
            return;
        }
        // The count is read and then raised while holding the instance lock.
        if (runningCount.get() < MAX_CONCURRENT_TASKS) {
            runningCount.getAndIncrement();
            execute(task);
        } else {
            pendingTasks.offer(task);
        }
    }

    private void execute(EventTask task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // The finally frees the slot even if tracking throws, so the count cannot stay
                    // high and stall the queue. Example: with six running and one queued, a finish
                    // drops the count to 5 and the queued task raises it back to 6.
                    synchronized (EventDispatcher.this) {
                        runningCount.getAndDecrement();
                        drainQueue();
                    }
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    private void drainQueue() {
        if (!pendingTasks.isEmpty()) {
            EventTask eventTask = pendingTasks.poll();
            if (eventTask != null) {
                runningCount.getAndIncrement();
                execute(eventTask);
            }
        }
    }
}
