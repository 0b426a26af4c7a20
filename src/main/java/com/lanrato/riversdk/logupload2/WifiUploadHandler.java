/*
 * Prepares a deferred upload of an already zipped log for a scheduled job, then hands it to
 * LogUploadHandler. prepare uses the record given by the scheduler, or else the first valid,
 * unfinished stored record with mode 1. When neither exists, it marks the task with state 3.
 */
package com.lanrato.riversdk.logupload2;

import android.util.Log;

import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadLog;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.upload.InitRequestResult;

import java.util.List;

public class WifiUploadHandler extends LogUploadHandler {
    private static final String TAG = "WIFIUploadHandler";

    public WifiUploadHandler(InitRequestResult requestResult) {
        super(requestResult);
    }

    private void uploadWithResult(InitRequestResult requestResult, DownloadTask task) throws Exception {
        // A config set by the scheduler wins; the init result's config is used only when none was
        // given.
        if (getUploadConfig() == null && requestResult.isSuccess()) {
            setUploadConfig(requestResult.getUploadConfig());
        }
        super.prepare(task);
    }

    private UploadLog findLocalWifiUpload(DownloadTask task) {
        List<UploadLog> list = LogDao.getInstance().queryAll();
        if (list == null || list.size() == 0) return null;
        for (UploadLog uploadInfo : list) {
            if (uploadInfo.isComplete() || !uploadInfo.isValid() || uploadInfo.getMode() != 1) continue;
            Log.e(TAG, "getLocalWifiUploadInfo uploadInfo=" + uploadInfo.toString());
            setUploadLog(uploadInfo);
            task.setFileName(uploadInfo.getFileName());
            task.setFilePath(uploadInfo.getFilePath());
            task.setTag(false);
            return uploadInfo;
        }
        return null;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        if (getRetryCount() > 0) {
            super.prepare(task);
            return;
        }
        UploadLog uploadLog = getUploadLog();
        if (uploadLog != null) {
            task.setFileName(uploadLog.getFileName());
            task.setFilePath(uploadLog.getFilePath());
            // true skips the server progress query in the parent prepare, since this record came
            // with the job.
            task.setTag(true);
            uploadWithResult(requestResult, task);
            return;
        }
        // A record found in storage gets the tag false, so the parent asks the server how many
        // parts it already holds.
        uploadLog = findLocalWifiUpload(task);
        if (uploadLog != null) {
            uploadWithResult(requestResult, task);
            return;
        }
        this.task.setTag(true);
        this.task.setState(3);
    }
}
