/*
 * Plain mutable record of one file download's name, absolute path, URL, completed size, total size
 * and an integer status; it holds no logic beyond getters, setters and toString, and the
 * constructor stores every argument as given.
 */
package com.lanrato.riversdk.chunks;

/**
 * 分块文件下载状态信息
 */
public class DownloadFileStatus {
    // 文件名
    private String name;
    // 绝对路径
    private String filePath;
    // 下载地址
    private String url;

    /**
     * Amount already downloaded; nothing in this class keeps it at or below fileSize.
     */
    private long completedSize;

    /**
     * Total size; setFileSize lets it be filled in after construction.
     */
    private long fileSize;

    /**
     * Status is a bare int whose values are not defined in this class.
     */
    private int status;

    public DownloadFileStatus(String name, String filePath, String url, long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a debug string listing every field under the label FileStatus.
     */
    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }
}
