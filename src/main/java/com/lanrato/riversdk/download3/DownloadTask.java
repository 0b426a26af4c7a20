/*
 * Downloads one URL through Glide and tracks success, retry count and whether a retry is running.
 * execute stores the context, callback and both managers. If the task already succeeded or has
 * used MAX_RETRY_TIMES, it clears the task, removes it from the QueueManager and calls back;
 * otherwise it hands the task to the ThreadPoolManager. The retry runnable marks retrying, counts
 * the attempt and runs download, which reports each outcome to the callback. After clear the state
 * fields are null, which the state getters allow for.
 */
package com.lanrato.riversdk.download3;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.download.QueueManager;
import com.lanrato.riversdk.download.ThreadPoolManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {

    public static final String TAG = "DownloadTask";

    /**
     * execute tests equality, so the task is given up at the call that finds exactly two counted
     * attempts.
     */
    public static final int MAX_RETRY_TIMES = 2;

    public static final String FLOAT_VIEW_DIR = "RIVER_SDK_FLOAT_VIEW";

    private DownloadInfo downloadInfo;

    private Context context;
    private DownloadCallback callback;
    private AtomicInteger retryTimes = new AtomicInteger(0);
    private AtomicBoolean retrying = new AtomicBoolean(false);
    private AtomicBoolean success = new AtomicBoolean(false);
    private Runnable retryRunnable = null;
    private ThreadPoolManager threadPoolManager = null;
    private QueueManager queueManager = null;


    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * The runnable is built once and reused by later schedules; the task itself is submitted, and
     * the runnable stays reachable through getRetryRunnable.
     */
    private void scheduleTask() {
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // These checks cover a run that starts after clear has nulled the state
                    // fields.
                    if (retrying != null) {
                        retrying.set(true);
                    }
                    if (retryTimes != null) {
                        // Each run counts one attempt, the first included, so with a limit of 2
                        // two download runs happen before a later execute gives up.
                        retryTimes.getAndIncrement();
                    }
                    download();
                }
            };
        }
        threadPoolManager.submit(this);
    }

    public int getRetryTimes() {
        if (retryTimes == null) {
            return 0;
        }
        return retryTimes.get();
    }

    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    public boolean isRetrying() {
        if (retrying == null) {
            return false;
        }
        return retrying.get();
    }

    public boolean isSuccess() {
        if (success == null) {
            return false;
        }
        return success.get();
    }

    public void execute(Activity act, ThreadPoolManager manager, QueueManager queueManager) {
        execute(act, manager, queueManager, null);
    }

    private String getFloatViewPath(Context context) {
        File folder = ActivityUtils.getStorageDir(this.context, FLOAT_VIEW_DIR);
        if (folder != null) {
            return folder.getAbsolutePath();
        }
        return "/sdcard/riversdk/floatview/";
    }

    /**
     * Glide's get blocks until the file is fetched, so this must run off the main thread; the file
     * name is only checked and logged, and nothing is called back when the info, name or URL is
     * missing.
     */
    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.objectToString(downloadInfo));
        if (downloadInfo != null && StringUtils.isNotEmpty(downloadInfo.getFileName()) && StringUtils.isNotEmpty(downloadInfo.getUrl())) {
            File resource = null;
            try {
                resource = Glide.with(context).load(downloadInfo.getUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {
                LogHelper.e(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFileName() + "] error = " + e);
                e.printStackTrace();
            } finally {
                // Runs whether get threw or returned null, so each failed attempt calls onFailure
                // once while the retrying flag stays set.
                if (resource == null) {//下载失败
                    LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFileName() + "] fail!");
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            if (resource != null) {//下载成功
                LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFileName() + "] success!");
                // Success is recorded before the callback, so a later execute sees isSuccess and
                // removes the task rather than downloading again.
                if (success != null) {
                    success.set(true);
                }
                if (retrying != null) {
                    retrying.set(false);
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }
    }


    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void execute(Context context, ThreadPoolManager manager, QueueManager queueManager, DownloadCallback callback) {
        // Returns without any callback when a required argument is missing.
        if (context == null || manager == null || queueManager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);
        this.context = context;
        this.callback = callback;
        this.threadPoolManager = manager;
        this.queueManager = queueManager;
        if (isSuccess()) {//如果下载成功了，直接从队列中移除并销毁
            clear();
            queueManager.remove(this);
            if (callback != null) {//下载成功，返回true
                callback.onSuccess();
            }
            return;
        }

        if (getRetryTimes() == MAX_RETRY_TIMES) {//如果达到最大重试次数，直接从对列中移除并销毁
            clear();
            queueManager.remove(this);
            if (callback != null) {//下载失败， 返回false
                callback.onFailure();
            }
            return;
        }
        scheduleTask();
    }

    /**
     * Nulls the fields instead of resetting them, so a cleared task reports no success, no retries
     * and no retrying.
     */
    public void clear() {
        retryRunnable = null;
        retryTimes = null;
        success = null;
        retrying = null;
    }
}
