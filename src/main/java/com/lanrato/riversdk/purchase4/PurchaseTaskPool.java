/*
 * Serial scheduler for purchase tasks: at most one task is marked running, and later ones wait in
 * a FIFO queue. When a task starts, its action's listener is wrapped in ProxyPurchaseListener; the
 * first callback through that proxy clears the running slot and starts the next queued task. A
 * timeout posted on the main thread can force-end a task that blocks a waiting one, and
 * disposeTask can force-end the running task by name. After either, callbacks that still come from
 * the ended action are dropped.
 */
package com.lanrato.riversdk.purchase4;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseTaskPool {
    private final static String LOG_TAG = "PurchaseTaskPool";
    /**
     * The single task whose callbacks are awaited; null means the next enqueue runs at once.
     * volatile because it is read by the timeout on the main thread and written from whichever
     * thread delivers a callback.
     */
    private volatile PurchaseTask runningTask;
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Main-thread handler used only to post timeout checks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile PurchaseTaskPool instance;

    public static PurchaseTaskPool getInstance() {
        if (instance == null) {
            synchronized (PurchaseTaskPool.class) {
                if (instance == null) {
                    instance = new PurchaseTaskPool();
                }
            }
        }

        return instance;
    }

    private PurchaseTaskPool() {

    }


    public void disposeTask(String taskName) {
        if (StringUtils.isEmpty(taskName)) {
            LogHelper.w(LOG_TAG, "disposeTask but taskName is empty!!");
            return;
        }

        LogHelper.i(LOG_TAG, "disposeTask taskName=" + taskName);
        LogHelper.i(LOG_TAG, "runningTask=" + (runningTask == null ? "NULL" : runningTask.getName()));

        // Acts only when the running task has exactly this name and its action has not finished. A
        // finished action, a queued task or a different name is left alone.
        if (runningTask != null && runningTask.getName().equals(taskName)) {
            PurchaseAction action = runningTask.getAction();
            if (action != null) {
                if (!action.isFinished()) {
                    LogHelper.i(LOG_TAG, "purchase met exception!! force finish and callback onCancel!!");
                    action.finish();

                    // The failure goes out before forceFinished, so it passes through the proxy to
                    // the caller's listener and finishes the task. Callbacks the action sends
                    // afterwards are dropped.
                    PurchaseListener listener = action.getPurchaseListener();
                    if (listener != null) {
                        listener.onFailure(10003, "app into background");
                    }

                    if (listener instanceof ProxyPurchaseListener) {
                        ((ProxyPurchaseListener) listener).forceFinished();
                    }

                    action.setCancelled(true);
                    runningTask = null;
                    dispatchNext();
                }
            }

        } else {
            LogHelper.w(LOG_TAG, "runningTask is null!! or taskName not match！！");
        }

    }

    private void runTask(PurchaseTask task) {
        LogHelper.i(LOG_TAG, "PurchaseTask[" + task.getName() + "] run!!");
        // The running slot is taken before the listener is wrapped and the task is handed to a
        // thread, so an enqueue that arrives meanwhile goes to the queue.
        runningTask = task;
        PurchaseAction action = task.getAction();
        PurchaseListener listener = action.getPurchaseListener();
        // Wrapping replaces the action's listener. The original stays inside the proxy and
        // receives every callback until forceFinished is called.
        action.setPurchaseListener(new ProxyPurchaseListener(task, listener));

        if (task.runOnWorkThrad()) {
            TaskExecutor.getInstance().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
    }

    /**
     * synchronized so that checking runningTask and choosing to run or queue happen as one step.
     * dispatchNext re-enters here after the slot is cleared.
     */
    public synchronized void enqueue(PurchaseTask command) {
        if (command == null) {
            LogHelper.e(LOG_TAG, "PurchaseTask is null!!");
            return;
        }

        if (runningTask != null) {
            waitingQueue.offer(command);
            LogHelper.e(LOG_TAG, "PurchaseTask[" + runningTask.getName() + "] is running!!");
            LogHelper.e(LOG_TAG, "PurchaseTask[" + command.getName() + "] add waitingQueue!!");
        } else {
            runTask(command);
        }
    }

    public void scheduleTimeout(PurchaseTask task) {
        // Posts one check TIMEOUT_MS (5000 ms) later. The check holds the task weakly and does
        // nothing if the task has started or left the queue.
        mainHandler.postDelayed(new TimeoutRunnable(task), TimeoutRunnable.TIMEOUT_MS);
    }

    private synchronized void forceDispatch(PurchaseTask nextTask) {
        if (nextTask == null) {
            return;
        }

        // move nextTask to the queue tail, then force the running task to finish
        waitingQueue.remove(nextTask);
        // Removing and re-adding moves the task to the tail, so tasks queued before it run first.
        // Example: A running, queue [B, C]; B times out, the queue becomes [C, B], A is failed
        // with code 0, and C starts next.
        waitingQueue.add(nextTask);
        if (runningTask != null) {
            LogHelper.w(LOG_TAG, "PurchaseTask[" + runningTask.getName() + "] force finishing!!");
            // The running task's listener is normally the proxy set in runTask. Its onFailure
            // finishes the task and dispatches the next one, and forceFinished then drops any late
            // result from the ended action.
            PurchaseListener listener = runningTask.getAction().getPurchaseListener();
            if (listener instanceof ProxyPurchaseListener) {
                ((ProxyPurchaseListener) listener).onFailure(0, "timeout!!force finishing.");
                ((ProxyPurchaseListener) listener).forceFinished();
            } else {
                listener.onFailure(0, "timeout!!force finishing.");
            }
        } else {
            // With nothing running, the head of the queue is started directly.
            dispatchNext();
        }
    }

    /**
     * Callers clear runningTask before calling this, so the enqueue below starts the polled task
     * at once instead of queueing it again.
     */
    private void dispatchNext() {
        if (!waitingQueue.isEmpty()) {
            PurchaseTask next = waitingQueue.poll();
            if (next != null) {
                LogHelper.i(LOG_TAG, "dispatchTask[" + next.getName() + "] ready to run!!");
                enqueue(next);
            }
        } else {
            LogHelper.i(LOG_TAG, "dispatchTask the queue is empty!!");
        }
    }

    private void onTaskFinished(PurchaseTask task) {
        if (task == null) {
            LogHelper.i(LOG_TAG, "onFinished but PurchaseTask is null!!");
            return;
        }

        LogHelper.i(LOG_TAG, "PurchaseTask[" + task.getName() + "] finished!!");
        // The action is reset with the application context on every finish, including late ones
        // from a task that is no longer running.
        task.getAction().initialize(RiverSDKApplicationProxy.getApplication());
        // Clears the slot only for the running task or an empty slot, so a stale finish from an
        // earlier task does not end or replace a newer running one.
        if (runningTask == null || task.equals(runningTask)) {
            runningTask = null;
            dispatchNext();
        }
    }

    private class TimeoutRunnable implements Runnable {
        /**
         * Time from scheduleTimeout until a task that is still waiting forces the running one to
         * end.
         */
        public static final int TIMEOUT_MS = 5000;
        /**
         * Weak, so a pending timeout does not keep a finished task reachable; a cleared reference
         * ends the check.
         */
        private WeakReference<PurchaseTask> taskRef;

        public TimeoutRunnable(PurchaseTask task) {
            taskRef = new WeakReference<>(task);
        }

        @Override
        public void run() {
            try {
                if (taskRef == null) {
                    return;
                }

                if (taskRef.get() == null) {
                    return;
                }

                // Only a task that is still waiting triggers forceDispatch. A task that is already
                // running, or is gone from the queue, ends the check.
                if (taskRef.get().equals(runningTask)) {
                    return;
                }

                if (!waitingQueue.contains(taskRef.get())) {
                    return;
                }

                forceDispatch(taskRef.get());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stands between an action and the caller's listener. Each callback is forwarded and then
     * reports the task finished to the pool. Once forceFinished is called, every later callback is
     * logged and dropped, without forwarding or finishing. A null inner listener still lets the
     * task finish.
     */
    private class ProxyPurchaseListener implements PurchaseListener {
        private PurchaseListener listener;
        private PurchaseTask task;
        private boolean forceFinishedFlag = false;

        public ProxyPurchaseListener(PurchaseTask task, PurchaseListener listener) {
            this.listener = listener;
            this.task = task;
        }

        public void forceFinished() {
            forceFinishedFlag = true;
        }

        @Override
        public void onCancel() {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onCancel");
                }
                return;
            }

            if (listener != null) {
                listener.onCancel();
            }

            onTaskFinished(task);
        }

        @Override
        public void onError(int statusCode, String desc, Map res) {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onError code=" + statusCode + " msg=" + desc);
                }
                return;
            }

            if (listener != null) {
                listener.onError(statusCode, desc, res);
            }

            onTaskFinished(task);
        }

        @Override
        public void onFailure(int statusCode, String errMsg) {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onFailure code=" + statusCode + " msg=" + errMsg);
                }
                return;
            }

            if (listener != null) {
                listener.onFailure(statusCode, errMsg);
            }

            onTaskFinished(task);
        }

        @Override
        public void onSuccess(Object res) {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(LOG_TAG, "ProxyPurchaseListener[" + task.getName() + "] onSuccess");
                }
                return;
            }

            if (listener != null) {
                listener.onSuccess(res);
            }

            onTaskFinished(task);
        }
    }
}
