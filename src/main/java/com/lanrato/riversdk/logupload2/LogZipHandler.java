/*
 * Prepares the file for a log upload, then hands it to LogUploadHandler. On a first attempt,
 * prepare resumes any valid, unfinished UploadLog found in LogDao and deletes stale ones.
 * Otherwise it zips the SDK log directory, plus the game log path from the server config when that
 * config's checksum matches. It then records the zip as a new upload and points the task at it. A
 * record for which isSingleMode is true is not sent here: the task stops and a job is scheduled
 * through LogStrategy.scheduleWifiUpload. Zipping falls back step by step, from the whole
 * directory, to one log file found in it, to a plain copy.
 */
package com.lanrato.riversdk.logupload2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadLog;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.logs.LogPaths;
import com.lanrato.riversdk.upload.InitRequestResult;
import com.lanrato.riversdk.upload.UploadConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogZipHandler extends LogUploadHandler {
    private static final String TAG = "LogZipHandler";
    /**
     * Limit of 52,428,800 bytes (50 MiB) for zipping a whole game log directory or copying a
     * single game log file.
     */
    private static final long MAX_COPY_SIZE = 50 * 1024 * 1024;
    /**
     * Created once, then reused by every instance.
     */
    private static SimpleDateFormat dateFormat;
    private static final String ZIP_EXTENSION = ".zip";

    public LogZipHandler(InitRequestResult requestResult) {
        super(requestResult);
    }

    private void recordUploadLog(String uploadId, String token, File zipLogFile, String mode) {
        // A mode string that is not an integer, or a device below Android 5.0 (Lollipop), records
        // mode 0.
        int uploadMode = 0;
        try {
            uploadMode = Integer.parseInt(mode);
        } catch (Exception ignore) {
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) uploadMode = 0;

        UploadLog uploadInfo = new UploadLog(uploadId, token, 0, BundleConverter.calculatePartCount(zipLogFile.length(), getChunkSize()),
                zipLogFile.getName(), zipLogFile.getAbsolutePath(), zipLogFile.length(), uploadMode);
        // Set on the handler before the insert, so the parent prepare finds the record in memory
        // and takes its resume branch.
        setUploadLog(uploadInfo);
        LogDao.getInstance().insert(uploadInfo);
    }

    /**
     * Combines the two zips into one. On success, the temporary folder holding them is deleted; on
     * failure, only the game log zip is uploaded.
     */
    private String zipOrFallback(String unzipLogDirPath, String riverLogZipPath, String gameLogZipPath) {
        if (zipDir(unzipLogDirPath, riverLogZipPath)) {
            FileUtils.deleteFile(unzipLogDirPath);
            return riverLogZipPath;
        }
        return gameLogZipPath;
    }

    /**
     * Goes through every stored record, deletes completed or invalid ones, and adopts the first
     * usable one. Setting the tag to false makes the parent ask the server for progress before
     * resuming.
     */
    private UploadLog resumeLocalUpload(DownloadTask task) {
        List<UploadLog> list = LogDao.getInstance().queryAll();
        if (list == null || list.size() == 0) return null;
        for (UploadLog uploadInfo : list) {
            if (uploadInfo.isComplete() || !uploadInfo.isValid()) {
                LogDao.getInstance().deleteByUploadId(uploadInfo.getUploadId());
                continue;
            }
            Log.e(TAG, "start resumeUpload uploadInfo=" + uploadInfo.toString());
            setUploadLog(uploadInfo);
            task.setFileName(uploadInfo.getFileName());
            task.setFilePath(uploadInfo.getFilePath());
            task.setTag(false);
            return uploadInfo;
        }
        return null;
    }

    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    /**
     * Returns an empty string when no SDK log dir is set, when it does not exist, or when it is a
     * file.
     */
    private String getSdkLogDir() {
        String sdkLogDir = LogPaths.getSdkLogDir();
        if (StringUtils.isEmpty(sdkLogDir)) {
            return "";
        }
        File sdkLogDirFile = new File(sdkLogDir);
        return sdkLogDirFile.exists() && !sdkLogDirFile.isFile() ? sdkLogDir : "";
    }

    private String getUploadTempDir() {
        String sdkLogDir = LogPaths.getSdkLogDir();
        // The temporary folder sits beside the SDK log dir, under the same parent.
        File sdkUploadTempDirFile = new File(new File(sdkLogDir).getParentFile(), "river_logs_upload");
        if (!sdkUploadTempDirFile.exists()) {
            sdkUploadTempDirFile.mkdirs();
        }
        return sdkUploadTempDirFile.getAbsolutePath();
    }

    private void switchToWifiUpload() {
        Log.d(TAG, "task upload need in wifi");
        // This task stops instead of uploading; the scheduled job carries on later with the same
        // record, config and init result.
        stopped = true;
        task.setState(-1);
        LogStrategy.scheduleWifiUpload(getUploadLog(), getUploadConfig(), requestResult);
    }

    private boolean isChecksumValid() {
        UploadConfig uploadConfig = getUploadConfig();
        if (uploadConfig == null) return false;
        String originChecksum = uploadConfig.getSign();
        // The checksum input is the product id, package name, model, timestamp and path joined in
        // that order. A change to any of them makes the server's sign fail to match, and the game
        // log is then left out.
        String checkStr = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
                + SDKInformation.getInstance().getPackageName() + uploadConfig.getModel() + uploadConfig.getTimestamp() + uploadConfig.getPath();
        String newChecksum = EncryptUtils.encrypt(checkStr);
        return originChecksum.equals(newChecksum);
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        // Without an init result, nothing is prepared.
        if (requestResult == null) return;
        // A retry skips zipping and the record lookup and goes straight to the parent's logic with
        // the current record.
        if (getRetryCount() > 0) {
            super.prepare(task);
            return;
        }

        if (requestResult.isSuccess()) {
            setUploadConfig(requestResult.getUploadConfig());
        }

        // Unfinished uploads from earlier runs come before zipping a new log, and this check runs
        // before the allowed check below.
        UploadLog localUpload = resumeLocalUpload(task);
        if (localUpload != null) {           // local untouched upload exists
            if (localUpload.isSingleMode()) switchToWifiUpload();
            else super.prepare(task);
            return;
        }

        if (!requestResult.isSuccess() || !requestResult.isAllowed()) {
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }

        String cpLogDir = requestResult.getUploadConfig().getPath();
        String sdkLogDir = getSdkLogDir();
        if (StringUtils.isEmpty(sdkLogDir) && StringUtils.isEmpty(cpLogDir)) {
            throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
        }
        // The trailing separator lets zipLogs append names directly.
        String riverLogZipPath = getUploadTempDir() + File.separator;
        String finalZipFilePath = zipLogs(sdkLogDir, cpLogDir, riverLogZipPath);
        if (StringUtils.isEmpty(finalZipFilePath)) {
            // On failure, the whole upload temp folder is removed.
            FileUtils.deleteFile(riverLogZipPath);
            throw new BaseTaskHandler.FileNotExistsException("zip failed!!");
        }
        File finalZipFile = new File(finalZipFilePath);
        recordUploadLog(requestResult.getUploadId(), requestResult.getToken(), finalZipFile, requestResult.getUploadConfig().getModel());
        if (getUploadLog().isSingleMode()) switchToWifiUpload();
        else {
            task.setFileName(finalZipFile.getName());
            task.setFilePath(finalZipFilePath);
            // true tells the parent prepare that this record is new, so no server progress query
            // is made.
            task.setTag(true);
            super.prepare(task);
        }
    }

    /**
     * Returns the path of a zip or copy of the game logs, or an empty string when nothing usable
     * exists. A path that does not exist as given is tried again relative to the storage root.
     */
    private String zipGameLog(String srcLogDirPath, String finalLogZipPath) {
        if (TextUtils.isEmpty(srcLogDirPath)) {
            return "";
        }
        File srcLogDir = new File(srcLogDirPath);
        if (!srcLogDir.exists()) {
            File baseDir = new File(LogPaths.getStoragePath(""));
            srcLogDir = new File(baseDir, srcLogDirPath);
            if (!srcLogDir.exists()) {
                return "";
            }
        }

        long size = FileUtils.getSize(srcLogDir);
        if (size <= 0) {
            return "";
        }

        // A single file is zipped, or copied unzipped when zipping fails and the file is within
        // the size limit.
        if (FileUtils.isFile(srcLogDir)) {
            if (zipDir(srcLogDir.getAbsolutePath(), finalLogZipPath)) {
                return finalLogZipPath;
            }
            return size <= MAX_COPY_SIZE ? copyToZipPath(srcLogDir, finalLogZipPath) : "";
        }

        //first time, try to zip entire dir
        if (size <= MAX_COPY_SIZE) {
            if (zipDir(srcLogDir.getAbsolutePath(), finalLogZipPath)) {
                return finalLogZipPath;
            }
        }

        // A directory over the limit, or one that failed to zip, is reduced to the single file
        // that LogPaths.findLogFile returns. That file is zipped, or copied with no size check.
        File logDirFile = findLogDirFile(srcLogDir.getAbsolutePath());
        if (logDirFile == null) {
            return "";
        }
        if (zipDir(logDirFile.getAbsolutePath(), finalLogZipPath)) {
            return finalLogZipPath;
        }
        return copyToZipPath(logDirFile, finalLogZipPath);
    }

    private String zipLogs(String sdkLogDir, String cpLogDir, String targetPath) {
        // Every output of one run shares this time-based name.
        String logName = getDateFormat().format(new Date());
        File tempDirFile = new File(targetPath + "riversdk_log_" + logName);
        tempDirFile.mkdir();
        String unzipLogDirPath = tempDirFile.getAbsolutePath();

        String gameLogZipPath = "";
        // Game logs are included only when the config's checksum matches.
        if (!TextUtils.isEmpty(cpLogDir) && isChecksumValid()) {
            gameLogZipPath = zipGameLog(cpLogDir, unzipLogDirPath + File.separator + logName + "_gamelog" + ZIP_EXTENSION);
        }

        String sdkLogZipPath = zipSdkLog(sdkLogDir, unzipLogDirPath + File.separator + logName + "_sdklog" + ZIP_EXTENSION);
        // When both zips exist, they are combined into one zip placed directly in targetPath. When
        // only one exists, that one is returned; when neither exists, the result is an empty path,
        // which prepare treats as a zip failure.
        if (!TextUtils.isEmpty(gameLogZipPath) && !TextUtils.isEmpty(sdkLogZipPath)) {
            File riverLogZipFile = new File(targetPath, logName + "_riversdk_log" + ZIP_EXTENSION);
            String riverLogZipPath = riverLogZipFile.getAbsolutePath();
            return zipOrFallback(unzipLogDirPath, riverLogZipPath, gameLogZipPath);
        } else if (TextUtils.isEmpty(gameLogZipPath)) {
            return sdkLogZipPath;
        } else if (TextUtils.isEmpty(sdkLogZipPath)) {
            return gameLogZipPath;
        }
        return "";
    }

    private String copyToZipPath(File logDir, String targetPath) {
        String logName = logDir.getName();
        int dotIndex = logName.lastIndexOf(".");
        // Inserts _copy before the last dot, so app.log becomes app_copy.log and a name with no
        // dot, such as trace, becomes trace_copy. The copy goes into the folder that holds
        // targetPath.
        String fileName = dotIndex < 0 ? logName + "_copy" : logName.substring(0, dotIndex)
                + "_copy" + logName.substring(dotIndex);
        File destFile = new File(new File(targetPath).getParentFile().getAbsolutePath(), fileName);

        String destPath = destFile.getAbsolutePath();
        boolean success = FileUtils.copyFile(logDir.getAbsolutePath(), destPath);
        return success ? destPath : "";
    }

    private boolean zipDir(String srcDirPath, String finalZipPath) {
        try {
            // An I/O error counts as a failed zip, so callers move on to their next fallback.
            return ZipUtils.zip(srcDirPath, finalZipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same fallback order as for game logs but with no size limit: the whole dir, then the found
     * log file zipped, then that file copied.
     */
    private String zipSdkLog(String sdkLogDirPath, String finalLogZipPath) {
        if (zipDir(sdkLogDirPath, finalLogZipPath)) {
            return finalLogZipPath;
        }
        File logDirFile = findLogDirFile(sdkLogDirPath);
        if (logDirFile == null) {
            return "";
        }
        if (zipDir(logDirFile.getAbsolutePath(), finalLogZipPath)) {
            return finalLogZipPath;
        }
        return copyToZipPath(logDirFile, finalLogZipPath);
    }

    private File findLogDirFile(String srcLogDir) {
        File file = LogPaths.findLogFile(srcLogDir);
        return file;
    }
}
