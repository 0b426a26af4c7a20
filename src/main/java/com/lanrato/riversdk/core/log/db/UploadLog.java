/*
 * Holds one row of the upload-log table, mirroring its eight columns. LogDao builds instances with
 * the eight-argument constructor in column order. The checks below work out completion, single
 * mode and validity from the stored fields.
 */
package com.lanrato.riversdk.core.log.db;

import android.text.TextUtils;

public class UploadLog {
    /**
     * Both constructors overwrite these empty defaults, so a null argument leaves the field null.
     */
    private String uploadId = "";
    private String token = "";
    private int finishedParts;
    private int totalParts;
    private String fileName = "";
    private String filePath = "";
    private long fileSize;
    private int mode;

    /**
     * Leaves mode at 0, which isSingleMode treats as not single.
     */
    public UploadLog(String uploadId, String token, int finishedParts, int totalParts, String fileName, String filePath, long fileSize) {
        this.uploadId = uploadId;
        this.token = token;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public UploadLog(String uploadId, String token, int finishedParts, int totalParts, String fileName, String filePath, long fileSize, int mode) {
        this.uploadId = uploadId;
        this.token = token;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.mode = mode;
    }

    public void setFinishedParts(int finishedParts) {
        this.finishedParts = finishedParts;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getMode() {
        return mode;
    }

    public String getToken() {
        return token;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isSingleMode() {
        // Only mode 1 counts; 0 from the shorter constructor, or any other value, gives false.
        return mode == 1;
    }

    public boolean isComplete() {
        // At least one part is required. For example, 5 of 5 is complete, 4 of 5 is not, and 0 of
        // 0 is not.
        return totalParts > 0 && (totalParts == finishedParts);
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so an empty id or an empty path makes the
        // record invalid.
        return !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(filePath);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public int getFinishedParts() {
        return finishedParts;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

}
