/*
 * Starts log upload tasks on the shared chunk dispatcher and attaches listeners to them.
 * saveAndUpload keeps the server's init result in a static field and uploads a freshly zipped log
 * through LogZipHandler. uploadSavedLog reuses that stored result and does nothing until
 * saveAndUpload has stored one. scheduleWifiUpload defers an upload of an existing record to a
 * RiverJob that runs a WifiUploadHandler. Every path goes through startUploadTask, which skips the
 * upload in debug mode, and a finished task deletes its file and releases its handler.
 */
package com.lanrato.riversdk.logupload2;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.jobservice.JobInfo2;
import com.lanrato.riversdk.core.jobservice.RiverJob;
import com.lanrato.riversdk.core.jobservice.RiverJobManager;
import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadLog;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskDispatcher;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.upload.InitRequestResult;
import com.lanrato.riversdk.upload.UploadConfig;

import java.lang.ref.WeakReference;

public class LogStrategy {
    private static final String TAG = "LogStrategy";

    /**
     * Set by saveAndUpload and read by uploadSavedLog; shared by every caller in the process.
     */
    private static InitRequestResult savedRequestResult;

    /**
     * Logs each task event under a tag that names where the upload came from. Only onFinished
     * acts: it deletes the uploaded file and releases the task's handler.
     */
    private static class TaggedLogListener implements DownloadListener {
        private String tag;

        public TaggedLogListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onReady(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onReady task=" + task.getName());
        }

        @Override
        public void onStart(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onStart task=" + task.getName());
        }

        @Override
        public void onStop(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onStop task=" + task.getName());
        }

        @Override
        public void onError(int errorCode, DownloadTask task, Exception ex) {
            Log.w(TAG, "[" + tag + "] onError code=" + errorCode);
            Log.w(TAG, "[" + tag + "] onError task=" + task.getName());
            Log.w(TAG, "[" + tag + "] onError Exception=" + ex.getMessage());
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.i(TAG, "[" + tag + "] onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
        }

        @Override
        public void onFinished(DownloadTask task) {
            Log.i(TAG, "[" + tag + "] onFinished task=" + task.getName());
            deleteFile(task.getFilePath());
            task.getHandler().release();
        }
    }

    /**
     * Tells the owning job's listener the job is over on both error and success. The job is held
     * weakly, so a job that has been collected is simply not notified.
     */
    private static class JobUploadListener extends TaggedLogListener {
        private WeakReference<RiverJob> riverJobRef;

        public JobUploadListener(RiverJob job, String tag) {
            super(tag);
            this.riverJobRef = new WeakReference<RiverJob>(job);
        }

        @Override
        public void onError(int errorCode, DownloadTask task, Exception ex) {
            if (riverJobRef.get() != null
                    && riverJobRef.get().getListener() != null) {
                riverJobRef.get().getListener().onFinished();
            }
            super.onError(errorCode, task, ex);
        }

        @Override
        public void onFinished(DownloadTask task) {
            if (riverJobRef.get() != null
                    && riverJobRef.get().getListener() != null) {
                riverJobRef.get().getListener().onFinished();
            }
            super.onFinished(task);
        }
    }

    private static void startUploadTask(BaseTaskHandler taskHandler, DownloadListener listener) {
        // With the debug-mode flag set, no task is built, so nothing is uploaded and the listener
        // gets no callbacks.
        if (SDKInformation.getInstance().getSdkBundle().getBoolData("RiverSDK.DebugMode", false)) {
            return;
        }

        // Every upload, whatever its handler, posts parts to the same uploadPart URL; the handler
        // decides the file and the parameters.
        DownloadTask task = new DownloadTask.ChunkTaskBuilder()
                .setName("uploadLog")
                .setType(1)
                .setTargetUrl("https://logcenter.example/sdkLog/uploadPart")
                .setHandler(taskHandler)
                .setTaskHandlerListener(listener)
                .build();
        ChunkTaskDispatcher.getInstance().addTask(task);
    }

    public static void saveAndUpload(Context context, InitRequestResult requestResult) {
        LogHelper.d(TAG, "savlageLog context=" + context + " requestResult=" + requestResult);
        // The DAO is set up before the null check, so later handlers can use LogDao even when no
        // init result arrived.
        LogDao.init(context.getApplicationContext());

        if (requestResult == null) {
            return;
        }
        // Kept so that uploadSavedLog can start another upload without a new init request.
        savedRequestResult = requestResult;
        startUploadTask(new LogZipHandler(requestResult), new TaggedLogListener("InitAutoUpload"));
    }

    public static void uploadSavedLog(DownloadListener listener) {
        if (savedRequestResult == null) {
            return;
        }
        // Each call builds a new LogZipHandler, so a new zip is made unless an unfinished stored
        // upload is resumed first.
        startUploadTask(new LogZipHandler(savedRequestResult), listener);
    }

    public static void scheduleWifiUpload(final UploadLog uploadLog, final UploadConfig uploadConfig, final InitRequestResult requestResult) {
        JobInfo2.Builder builder = new JobInfo2.Builder();
        builder.setNetWorkType(1);
        // The job runs later and builds its handler from the record, config and init result
        // captured here. JobUploadListener reports completion back to this job.
        builder.setJob(new RiverJob("WifiUpload") {
            @Override
            public void run() {
                WifiUploadHandler handler = new WifiUploadHandler(requestResult);
                handler.setUploadLog(uploadLog);
                handler.setUploadConfig(uploadConfig);
                startUploadTask(handler, new JobUploadListener(this, "WifiUpload"));
            }
        });
        RiverJobManager.getInstance().schedule2(builder.build(), null);
    }

    public static void deleteFile(String filePath) {
        FileUtils.deleteFile(filePath);
    }
}
