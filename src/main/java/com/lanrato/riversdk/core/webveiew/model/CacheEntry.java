/*
 * One resource from the server's static list; url is fixed at construction and hash stays null
 * with the one-argument constructor. filePath and fileName start null and are set later:
 * CacheFileUtils and ResourceDownloader join them as directory and file name, and CacheFileUtils
 * opens nothing until both are set.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * One cached web resource: its URL, the hash that the server lists for it, and where it is kept.
 */
public class CacheEntry {

    private String url;
    private String hash;
    private String filePath;
    private String fileName;
    /**
     * Marks the entry as a page rather than a plain file; false until setHtml is called.
     */
    private boolean html;

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    @Override
    public String toString() {
        return "CacheEntry{url=" + url + ", hash=" + hash + ", file=" + filePath + "/" + fileName + ", html=" + html + "}";
    }
}
