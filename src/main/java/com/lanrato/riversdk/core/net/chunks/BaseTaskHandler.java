/*
 * Runs one download task through prepare, a chunk loop and a final report, and leaves the transfer
 * itself to subclasses through readChunk, writeChunk, getNextChunkSize and getTotalSize. startTask
 * marks the task ready and hands the TaskRunnable worker to an executor. The worker validates the
 * task, runs runTask and, on a retryable exception, sleeps and tries again. Two stop flags work
 * together: the handler's flag ends the chunk loop and marks an aborted prepare, while the
 * worker's own flag blocks further attempts. Task status codes and one listener call per outcome
 * report how a run ended.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseTaskHandler {

    private static final String TAG = "BaseTaskHandler";

    /**
     * 2097152 is 2 × 1024 × 1024, a 2 MiB chunk, which subclasses read through getChunkSize.
     */
    protected static final int DEFAULT_CHUNK_SIZE = 2097152;
    private static final int TIMEOUT_SECONDS = 300;
    /**
     * attemptRun gives up once retryCount goes past this, so a run gets at most three delayed
     * retries.
     */
    private static final int MAX_RETRY_COUNT = 3;

    protected Context context;
    protected TaskRunnable worker;
    protected DownloadListener listener;
    protected DownloadTask task;
    /**
     * prepare and cancelTask set this flag, and transferChunks loops while it is false. runTask
     * treats it being set right after prepare as an aborted prepare.
     */
    protected volatile boolean stopped = false;
    protected final Object progressLock = new Object();
    protected volatile long progressBytes = 0;
    private volatile int retryCount = 0;
    private ExecutorService executor;
    /**
     * Holds the exceptions that have already caused a retry, so the same failure seen twice ends
     * the task instead of looping.
     */
    private final RecentExceptions recentExceptions;

    private static class RecentExceptions {
        private ArrayList<Exception> errors;

        public RecentExceptions() {
            errors = new ArrayList<Exception>();
        }

        public void clear() {
            if (errors != null && errors.size() > 0) {
                errors.clear();
            }
        }

        /**
         * Checks equals first, then the same class with an equal message (TextUtils.equals, where
         * two null messages match). A new exception object for the same failure therefore still
         * counts as seen.
         */
        public boolean contains(Exception error) {
            if (error == null) {
                return false;
            }
            if (errors == null || errors.size() == 0) {
                return false;
            }
            if (errors.contains(error)) {
                return true;
            } else {
                for (Exception item : errors) {
                    if (item.getClass() == error.getClass()
                            && TextUtils.equals(item.getMessage(), error.getMessage())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Exception keeps Object equality, so this skips only the very same instance.
         */
        public void put(Exception error) {
            if (!errors.contains(error)) {
                errors.add(error);
            }
        }

        public void remove(Exception error) {
            if (errors.contains(error)) {
                errors.remove(error);
            }
        }
    }

    protected BaseTaskHandler() {
        recentExceptions = new RecentExceptions();
        worker = new TaskRunnable();
        executor = TaskExecutor.getInstance().getExecutorService();
    }

    /**
     * Retries recurse inside one run on the same thread; they are not submitted to the executor
     * again.
     */
    class TaskRunnable implements Runnable {
        private volatile boolean stopped;
        private long retryDelayMillis;

        public TaskRunnable() {
            stopped = false;
            retryDelayMillis = 2 * 1000;
        }

        private void handleError(Exception error) {
            Log.w(TAG, "catchError message:" + error.getMessage());
            // Status 2 is set by cancelTask, which has already sent onStop, so no error is
            // reported for a cancelled task. A cancel or a release also clears the task.
            if (task != null && task.getStatus() != 2) {
                task.setStatus(-1);
                if (listener != null) {
                    listener.onError(100004, task, error);
                }
            }
            BaseTaskHandler.this.stopped = true;
        }

        /**
         * Example: an empty target URL throws IllegalArgumentException, which isRetryable allows.
         * The exception is stored, retryCount becomes 1, and two seconds later the same class and
         * message return, so contains matches and the task fails with 100004.
         */
        private void attemptRun() {
            if (stopped) {
                return;
            }
            try {
                validateArguments();
                runTask(task);
            } catch (Exception error) {
                if (!isRetryable(error)) {
                    handleError(error);
                    return;
                }
                if (recentExceptions.contains(error)) {
                    handleError(error);
                    return;
                }
                recentExceptions.put(error);
                retryCount++;
                if (retryCount > MAX_RETRY_COUNT) {
                    handleError(error);
                } else {
                    // A task that was cleared by release, or cancelled during the attempt, is not
                    // retried.
                    if (task == null || task.getStatus() == 2) {
                        handleError(error);
                    } else {
                        retryAfterDelay();
                    }
                }
            }
        }

        @Override
        public void run() {
            attemptRun();
        }

        public void stop() {
            stopped = true;
        }

        /**
         * Sleeps on the worker thread and then recurses. Status 5 is set after the wait, and
         * runTask replaces it with 1. An interrupt cuts the wait short, and the retry still runs.
         */
        private void retryAfterDelay() {
            try {
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (task != null) {
                task.setStatus(5);
            }
            attemptRun();
        }
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    /**
     * Holds this monitor for the whole start. With no executor the worker runs inline, so the
     * caller blocks while holding the monitor, retry sleeps included.
     */
    public void startTask(DownloadTask task) {
        synchronized (this) {
            this.task = task;
            // This method sets status 4 and runTask sets 1, so a task that is already started or
            // running is refused.
            if (4 == task.getStatus() ||
                    task.getStatus() == 1) {
                throw new IllegalStateException("current handler already started ...");
            }
            this.stopped = false;
            // A cancel, a release or a stopped prepare stopped the worker; a new start runs it
            // again.
            worker.stopped = false;
            this.task.setStatus(4);
            this.task.setTotalSize(getTotalSize());
            if (listener != null) {
                listener.onReady(this.task);
            }
            if (this.executor != null) {
                this.executor.execute(worker);
            } else {
                worker.run();
            }
        }
    }

    protected int getRetryCount() {
        return retryCount;
    }

    public DownloadTask getTask() {
        return task;
    }

    public int getTaskProgress() {
        return task.getProgress();
    }

    /**
     * Keeps the listener, so the handler can be started again with a new task.
     */
    protected void resetState() {
        this.task = null;
        this.stopped = true;
        recentExceptions.clear();
    }

    /** Stops the worker and drops the task and the listener, once the task has ended. */
    public void release() {
        worker.stop();
        listener = null;
        resetState();
    }

    public void cancelTask() {
        // Tasks already cancelled (2), finished (3) or failed (-1), and a task already cleared by
        // resetState, are left untouched, so onStop fires at most once.
        if (task == null
                || 2 == task.getStatus()
                || 3 == task.getStatus()
                || -1 == task.getStatus()) {
            return;
        }
        // Setting the handler flag makes transferChunks exit after its current chunk, and the
        // worker flag stops any pending retry.
        this.stopped = true;
        task.setStatus(2);
        worker.stop();
        if (listener != null) {
            listener.onStop(task);
        }
        resetState();
    }

    private void runTask(DownloadTask task) throws Exception {
        task.setStatus(1);
        this.prepare(task);
        // prepare signals an abort by setting stopped. The status it leaves decides the listener
        // call: 3 gives onFinished, 2 gives onStop, and anything else gives error 100001.
        if (this.stopped) {
            worker.stop();
            if (this.listener == null) {
                this.resetState();
                return;
            }
            if (this.task.getStatus() == 3) {
                this.listener.onFinished(task);
            } else if (this.task.getStatus() == 2) {
                this.listener.onStop(task);
            } else {
                this.listener.onError(100001,
                        task,
                        new Exception("error during prepare!"));
            }
            this.resetState();
            return;
        }
        // A size of zero or less is reported as error 100007 rather than thrown, so it never
        // reaches the retry path.
        if (this.getTotalSize() <= 0) {
            this.stopped = true;
            task.setStatus(-1);
            if (this.listener != null) {
                this.listener.onError(100007,
                        task,
                        new FileNotExistsException());
            }
            this.resetState();
            return;
        }
        task.setTotalSize(this.getTotalSize());
        if (this.listener != null) {
            this.listener.onStart(task);
        }
        transferChunks(task);
        // A cancel has already sent onStop, and a rejected chunk its error.
        if (task.getStatus() == 2 || task.getStatus() == -1) {
            this.resetState();
            return;
        }
        // The default accepts every loop that ran to its end.
        if (isTransferSuccessful()) {
            task.setStatus(3);
            if (this.listener != null) {
                this.listener.onFinished(task);
            }
        } else {
            task.setStatus(-1);
            if (this.listener != null) {
                this.listener.onError(100000,
                        this.task,
                        new Exception("network error!!"));
            }
        }
        this.resetState();
    }

    public void setExecutor(ExecutorService threadPool) {
        this.executor = threadPool;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Every other exception is retried, including NetException and the IllegalArgumentException
     * from validateArguments.
     */
    protected boolean isRetryable(Exception e) {

        if (e instanceof FileAlreadyExistsException
                || e instanceof FileNotExistsException
                || e instanceof ServerReturnException
                || e instanceof FileNotFoundException) {
            return false;
        }
        return true;
    }

    protected int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }

    /**
     * Example: with startOffset 0 and a next size of 2097152, endOffset becomes 2097152. If the
     * written chunk is accepted, finishedSize and startOffset both move to 2097152 for the next
     * pass.
     */
    protected void transferChunks(DownloadTask task) throws Exception {
        while (!this.stopped) {
            // The chunk is read before its size is asked for, so the read just before a size of 0
            // or -1 is never written.
            byte[] chunkByteArray = this.readChunk(task);
            long chunkSize = this.getNextChunkSize();
            LogHelper.e(TAG, "=================== chunkSize = " + chunkSize);
            // A size of 0 or -1 ends the data, and runTask then judges the result with
            // isTransferSuccessful.
            if (chunkSize == -1 || chunkSize == 0) {
                this.stopped = true;
                break;
            }
            task.setEndOffset(task.getStartOffset() + chunkSize);
            this.writeChunk(chunkByteArray, task);
            if (this.isChunkAccepted()) {
                task.setFinishedSize(task.getEndOffset());
                task.setStartOffset(task.getEndOffset());
                // A cancel during the chunk keeps its status 2.
                if (task.getStatus() != 2) {
                    task.setStatus(1);
                }
            } else {
                task.setStatus(-1);
                if (this.listener != null) {
                    this.listener.onError(100003,
                            task,
                            new Exception("network error!!"));
                }
                this.stopped = true;
                break;
            }
        }
    }

    protected long getInitialOffset() {
        return 0;
    }

    /**
     * Adds one part's bytes under progressLock, so concurrent callers report a consistent running
     * total against getTotalSize.
     */
    protected void updateProgress(long partProgress) {
        synchronized (progressLock) {
            progressBytes += partProgress;
            if (this.listener != null) {
                this.listener.onProgress(progressBytes, getTotalSize());
            }
        }
    }

    protected abstract void prepare(DownloadTask task) throws Exception;

    protected abstract int getNextChunkSize();

    protected abstract byte[] readChunk(DownloadTask task) throws Exception;

    protected abstract void writeChunk(byte[] chunkByteArray, DownloadTask task) throws Exception;

    protected abstract long getTotalSize();

    protected int getTimeoutSeconds() {
        return TIMEOUT_SECONDS;
    }

    /**
     * newBuilder shares the base client's connection pool and dispatcher while replacing its
     * timeouts, so the shared client keeps its own settings.
     */
    protected OkHttpClient createHttpClient() {
        OkHttpClient httpClient = DoRequestUtil.getInstance().getOkHttpClient();
        final OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.connectTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        builder.writeTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        builder.readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * A subclass returning false ends the chunk loop with error 100003.
     */
    protected boolean isChunkAccepted() {
        return true;
    }

    protected boolean isTransferSuccessful() {
        return true;
    }

    /**
     * Runs before every attempt, retries included.
     */
    private void validateArguments() {
        if (TextUtils.isEmpty(this.getTask().getTargetUrl())) {
            throw new IllegalArgumentException("TargetUrl can " +
                    "not be a null value!!");
        }
        if (TextUtils.isEmpty(getTask().getName())) {
            throw new IllegalArgumentException("name can not be a null value!");
        }
    }

    /**
     * isRetryable does not retry it. runTask also reports it as 100007 when the total size is zero
     * or less.
     */
    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
            super("file does not exist!!");
        }

        public FileNotExistsException(String msg) {
            super(msg);
        }
    }

    public static class FileAlreadyExistsException extends Exception {
        public FileAlreadyExistsException() {
            super("file is already exists!!");
        }
    }

    /**
     * It is not in isRetryable's list, so a thrown NetException is retried.
     */
    public static class NetException extends Exception {
        public NetException() {
            super("network error!");
        }

        public NetException(String msg) {
            super(msg);
        }
    }

    public static class ServerReturnException extends Exception {
        public ServerReturnException(String msg) {
            super(msg);
        }
    }

}
