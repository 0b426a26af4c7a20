/*
 * Holds the file name and source URL of one download, both replaceable through setters; toString
 * prints them for logging.
 */
package com.lanrato.riversdk.download3;

public class DownloadInfo {

    private String fileName;

    private String url;

    /**
     * Neither value is checked here; DownloadTask skips the download when either fails
     * StringUtils.isNotEmpty.
     */
    public DownloadInfo(String filename, String url) {
        this.fileName = filename;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "filename='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
