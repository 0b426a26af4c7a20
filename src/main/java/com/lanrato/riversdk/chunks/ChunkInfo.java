/*
 * Describes one chunk of a split download: its id, source URL, start and end positions, and how
 * much of it has already been fetched. Every field can change through setters and the constructor
 * stores values unchecked, so isValid is the only place the range rules are applied.
 */
package com.lanrato.riversdk.chunks;

import android.text.TextUtils;

/**
 * 分块信息
 */
public class ChunkInfo {

    private int chunkId;
    // 下载地址
    private String url;
    // 起始位置
    private long startPosition;
    // 结束位置
    private long endPosition;
    // 已下载该分片的大小
    private long completedSize;

    /**
     * Stores the arguments as given with no checks; call isValid before relying on the chunk.
     */
    public ChunkInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }


    public int getChunkId() {
        return chunkId;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }


    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A valid chunk needs a non-empty URL, a start of at least 0, an end above 0 and above the
     * start, and completed plus start not past the end. Example: start 100, end 200, completed 100
     * passes since 200 <= 200, while completed 101 fails since 201 > 200.
     */
    public boolean isValid() {
        return null != url
                && !TextUtils.isEmpty(url)
                && startPosition >= 0
                && endPosition > 0
                && startPosition < endPosition
                && (completedSize + startPosition <= endPosition);
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }
}
