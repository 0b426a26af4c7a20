/*
 * Turns the floating-window function info into icon download tasks, queues them, and passes each
 * to DownloadTask.execute together with the shared queue and thread pool. A single process-wide
 * instance owns one QueueManager and one ThreadPoolManager. Two counters start at the number of
 * queued tasks. Each success callback lowers both counters, and each failure lowers only the
 * finish counter. When the finish counter reaches zero, the listener from the latest download call
 * runs, and isAllSuccess then tells whether any task failed.
 */
package com.lanrato.riversdk.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.download3.DownloadInfo;
import com.lanrato.riversdk.download3.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    public static final String TAG = "r1$d";

    /**
     * 下载完成的回调
     */
    public interface DownloadFinishListener {
        void onFinished();
    }

    private QueueManager queueManager;
    private ThreadPoolManager threadPoolManager;
    /**
     * 全局唯一实例
     */
    private static volatile DownloadManager instance;

    /**
     * 剩余未成功的任务数与剩余未结束的任务数
     */
    private AtomicInteger successCounter = new AtomicInteger(0);
    private AtomicInteger finishCounter = new AtomicInteger(0);

    private DownloadFinishListener finishListener;

    private DownloadManager() {
        queueManager = new QueueManager();
        threadPoolManager = new ThreadPoolManager();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: three tasks set the counter to 3, and two successes leave it at 1, so this returns
     * false. Before any download sets the counter, it is 0 and this returns true.
     */
    public boolean isAllSuccess() {
        //错误策略：某一条下载失败，整体下载就算失败
        return successCounter == null || successCounter.get() == 0;
    }

    public void recordSuccess() {
        if (successCounter != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successCounter.get());
            successCounter.getAndDecrement();
        }
    }

    /**
     * Only the call that takes the count from 1 to 0 notifies the listener. Extra calls push the
     * count below zero without notifying again.
     */
    public void recordFinished() {
        if (finishCounter != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishCounter.get());
            if (finishCounter.decrementAndGet() == 0) {
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }
    }

    /**
     * 下载悬浮窗功能图标
     *
     * @param context        上下文
     * @param finishListener 下载完成的回调
     */
    public void download(Context context, FunctionInfo functionInfo, DownloadFinishListener finishListener) {
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());
        if (queueManager != null && threadPoolManager != null) {
            // Replaces any listener from an earlier call, so only the latest caller is notified.
            this.finishListener = finishListener;
            List<DownloadInfo> downloadInfoList = buildDownloadInfos(functionInfo);
            for (DownloadInfo downloadInfo : downloadInfoList) {
                DownloadTask downloadTask = new DownloadTask(downloadInfo);
                queueManager.enqueue(downloadTask);
            }
            // The counts come from the queue size, so tasks already sitting in the queue are
            // counted too. Example: an sdk icon plus three menu functions give 4 tasks, and both
            // counters become 4.
            if (queueManager.size() > 0) {
                successCounter.set(queueManager.size());
                finishCounter.set(queueManager.size());
            }
            // The size is reread on each pass, so a task added to the queue while this loop runs
            // is also dequeued and executed here.
            while (queueManager.size() > 0) {
                LogHelper.i(TAG, "download queue size = " + queueManager.size());
                DownloadTask task = queueManager.dequeue();
                LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
                task.execute(context, threadPoolManager, queueManager, new DownloadTask.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        recordSuccess();
                        recordFinished();
                    }

                    @Override
                    public void onFailure() {
                        recordFinished();
                    }
                });
            }
        }
    }

    /**
     * 从Functioninfo构建DownloadInfo
     */
    private List<DownloadInfo> buildDownloadInfos(FunctionInfo functionInfo) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        if (functionInfo == null) {
            return downloadInfos;
        }
        // The sdk icon comes first when it is non-empty, and menu entries follow in list order.
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            downloadInfos.add(new DownloadInfo("sdk_icon", functionInfo.getSdk_icon()));
        }
        if (null != functionInfo.getFunction_lists() && functionInfo.getFunction_lists().size() > 0) {
            for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
                // Each element must be a MenuFunctionInfo, or the cast throws ClassCastException.
                MenuFunctionInfo ms = (MenuFunctionInfo) functionInfo.getFunction_lists().get(i);
                downloadInfos.add(new DownloadInfo(ms.getFUNCTION_NAME(), ms.getFUNCTION_ICON()));
            }
        }
        return downloadInfos;
    }
}
