/*
 * Uploads one file part by part to the log center and keeps an UploadLog record in LogDao so that
 * an interrupted upload can resume. prepare chooses between a fresh upload, built from the init
 * result alone, and a resume. A resume asks the server how many parts it holds and moves the
 * task's start position to match. Parts are numbered from 1: writeChunk sends partIndex and flags
 * the last part, isChunkAccepted stores the server's part number as finished and moves on, and
 * isTransferSuccessful deletes the record once every part is done. The subclasses pick the file
 * and record, then call this prepare.
 */
package com.lanrato.riversdk.logupload2;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadLog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.upload.InitRequestResult;
import com.lanrato.riversdk.upload.UploadConfig;
import com.lanrato.riversdk.upload.UploadRequestResult;
import com.lanrato.riversdk.upload2.ChunkUploadHandler;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHandler extends ChunkUploadHandler {
    private static final String TAG = "LogUploadHttpHandler";

    /**
     * Number of the next part to send: the count of finished parts plus 1.
     */
    private int partIndex = 0;
    protected InitRequestResult requestResult;

    private UploadConfig uploadConfig;
    private UploadLog uploadLog;
    /**
     * Reply to the most recent part; null until a part reply has been parsed.
     */
    private UploadRequestResult uploadRequestResult;

    public LogUploadHandler(InitRequestResult requestResult) {
        this.requestResult = requestResult;
    }

    private void prepareUpload(InitRequestResult requestResult) throws Exception {
        // A failed request is reported as a network problem. A reply that is not a success, or not
        // allowed, is reported as a server refusal.
        if (requestResult.isFailure()) throw new BaseTaskHandler.NetException(requestResult.getMsg());
        if (!requestResult.isSuccess() || !requestResult.isAllowed()) throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        String token = requestResult.getToken();
        String uploadId = requestResult.getUploadId();
        File file = new File(task.getFilePath());
        // New record with 0 finished parts and a part count based on the current chunk size.
        uploadLog = new UploadLog(uploadId, token, 0, BundleConverter.calculatePartCount(file.length(), getChunkSize()), file.getName(), file.getAbsolutePath(), file.length());
        LogDao.getInstance().insert(uploadLog);
    }

    /**
     * Called when a part reply reports an error. Fetches a new token for the same uploadId and
     * stores it in memory and in LogDao, then always throws, so the current part fails and later
     * writes send the new token.
     */
    private void verifyUploadToken(String uploadId) throws Exception {
        InitRequestResult requestResult = BundleConverter.createUpload(uploadId);
        if (requestResult.isFailure()) throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        if (!requestResult.isSuccess() || !requestResult.isAllowed()) throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        String token = requestResult.getToken();
        uploadLog.setToken(token);         //update token
        LogDao.getInstance().updateToken(uploadId, token);
        throw new Exception("Invalid token!!");
    }

    private void parseUploadResponse() {
        // An empty body leaves uploadRequestResult as it was.
        if (TextUtils.isEmpty(responseBody)) return;
        try {
            JSONObject resultJson = new JSONObject(responseBody);
            uploadRequestResult = new UploadRequestResult();
            uploadRequestResult.setCode(resultJson.optInt("code"));
            uploadRequestResult.setResult(resultJson.optInt("result"));
            // getJSONObject throws when data is missing; the catch keeps code and result but
            // leaves the part number and message unset.
            JSONObject dataJson = resultJson.getJSONObject("data");
            uploadRequestResult.setCurrentPart(dataJson.optInt("part"));
            uploadRequestResult.setMsg(resultJson.optString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getChunkSize() {
        // sliceSize is in KB, so 512 gives 524,288 bytes. Zero, a negative value or no config
        // falls back to 256 KB.
        if (uploadConfig != null && uploadConfig.getSliceSize() > 0) {
            return uploadConfig.getSliceSize() * 1024;
        }
        return BundleConverter.DEFAULT_PART_SIZE;
    }

    @Override
    protected boolean isChunkAccepted() {
        if (uploadRequestResult == null || !uploadRequestResult.isSuccess()) return false;
        // The server's part number, not the local counter, decides progress. After it acknowledges
        // part 2, the record stores 2 finished parts and part 3 goes next.
        partIndex = uploadRequestResult.getCurrentPart();
        uploadLog.setFinishedParts(partIndex);
        LogDao.getInstance().updateFinishedParts(uploadLog.getUploadId(), partIndex);
        partIndex++;
        return true;
    }

    @Override
    protected boolean isTransferSuccessful() {
        // Only a successful reply on a complete record ends the upload, and the record is deleted
        // then so it is never resumed.
        if (uploadRequestResult != null && uploadRequestResult.isSuccess() && uploadLog.isComplete()) {
            LogDao.getInstance().deleteByUploadId(uploadLog.getUploadId());
            return true;
        }
        return false;
    }

    @Override
    protected void resetState() {
        super.resetState();
        uploadLog = null;
        partIndex = 0;
        uploadRequestResult = null;
        // Closing the DAO here ends the run; the next prepare reloads the record from LogDao
        // because uploadLog is null.
        LogDao.getInstance().close();
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public UploadLog getUploadLog() {
        return uploadLog;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        File file = new File(this.task.getFilePath());
        // A missing or empty file fails before any record is touched.
        if (!file.exists() || file.length() == 0) throw new BaseTaskHandler.FileNotExistsException();
        if (this.uploadLog == null) this.uploadLog = LogDao.getInstance().queryByFilePath(task.getFilePath());
        // No record exists for this path, so a new one is created and the upload starts at part 1.
        if (this.uploadLog == null) { // fresh new upload task
            prepareUpload(requestResult);
            partIndex = this.uploadLog.getFinishedParts() + 1;
            super.prepare(task);
        } else if (this.uploadLog.isValid() && this.uploadLog.getFileSize() == file.length() && !this.uploadLog.isComplete()) {
            // A tag of true marks a record created for this run, so the server progress query is
            // skipped. A false or missing tag asks the server where to restart.
            if (task.getTag() == null || !(Boolean) task.getTag()) prepareResume(this.uploadLog);
            partIndex = this.uploadLog.getFinishedParts() + 1;
            super.prepare(task);
        } else { // invalid upload task(delete old, retry from start)
            // Stale record: it is dropped and prepare runs again, which now takes the fresh-upload
            // branch.
            LogDao.getInstance().deleteByUploadId(this.uploadLog.getUploadId());
            this.uploadLog = null;
            prepare(task);
        }
    }

    public void setUploadLog(UploadLog uploadInfo) {
        this.uploadLog = uploadInfo;
    }

    private void prepareResume(UploadLog uploadInfo) throws Exception {
        // The server's count is trusted over the local one and written back to LogDao when they
        // differ.
        int finishedPart = BundleConverter.getUploadedPartCount(uploadInfo.getUploadId());
        if (finishedPart == -1) throw new BaseTaskHandler.NetException();
        if (uploadInfo.getFinishedParts() != finishedPart) {
            uploadInfo.setFinishedParts(finishedPart);
            LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), finishedPart);
        }
        // Skips the bytes already stored: 2 finished parts of 262,144 bytes start the task at byte
        // 524,288.
        long finalPosition = finishedPart * getChunkSize();
        task.setCompletedSize(finalPosition);
        task.setStartPosition(finalPosition);
    }

    @Override
    protected void writeChunk(byte[] datas, DownloadTask task) throws Exception {
        // isLast is 1 only on the part whose number equals the total, for example part 3 of 3.
        int isLast = partIndex == uploadLog.getTotalParts() ? 1 : 0;
        task.setParams(buildUploadParams(uploadLog.getUploadId(), uploadLog.getToken(), isLast, partIndex, getTotalSize()));
        super.writeChunk(datas, task);
        parseUploadResponse();
        // An error reply triggers a token refresh that ends this write with an exception. Any
        // other reply that is not a success becomes a server refusal.
        if (uploadRequestResult != null) {
            if (uploadRequestResult.isError()) {
                verifyUploadToken(uploadLog.getUploadId());
            } else if (!uploadRequestResult.isSuccess()) throw new BaseTaskHandler.ServerReturnException(uploadRequestResult.getMsg());
        }
    }

    /**
     * Each part request carries the base fields plus the upload id, token, part number, last-part
     * flag and the task's total size.
     */
    private Map<String, String> buildUploadParams(String uploadId, String token, int isLast, int partNumber, long totalSize) {
        Bundle bundle = BundleConverter.createBaseBundle();
        bundle.putString("uploadId", uploadId);
        bundle.putString("token", token);
        bundle.putString("partNumber", String.valueOf(partNumber));
        bundle.putString("isLast", String.valueOf(isLast));
        bundle.putString("size", String.valueOf(totalSize));
        return RequestEntity.obtain(bundle);
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
}
