/*
 * Carries one chunked transfer between the builder, the dispatcher and the handler.
 * ChunkTaskBuilder fills the task and, in build, gives the handler both the listener and the task;
 * the handler then reads and updates the offsets, sizes and status as chunks move. Several
 * accessors are second names for one field (getExecutor, setState, getFormParams, getFile,
 * setFinishedSize, the position and chunk accessors), so either name reads or writes the same
 * value.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One chunked transfer (an upload of the log, or a download): its target, its file, where the
 * current chunk starts and ends, how much is done, and the handler that moves it.
 * Status: 1 running, 2 stopped, 3 finished, 4 started, 5 retrying, -1 failed.
 */
public class DownloadTask {

    private String name;
    private int type;
    private String targetUrl;
    private String requestUrl;
    private BaseTaskHandler handler;
    /**
     * Volatile, so a status set on the handler's thread is seen by any other thread that reads it.
     */
    private volatile int status;
    /**
     * Not final, unlike headers: setParams puts the caller's own map in place, so later changes to
     * that map show in the task.
     */
    private Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private String fileName;
    private String filePath;
    private Object tag;
    private long totalSize;
    private long completedSize;
    private long startOffset;
    private long endOffset;

    public String getName() {
        return name;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** Where the chunks go: the URL that the handler set for this run, else the target URL. */
    public String getUrl() {
        return requestUrl != null ? requestUrl : targetUrl;
    }

    /**
     * Passing null makes getUrl fall back to the target URL again.
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public BaseTaskHandler getExecutor() {
        return handler;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setState(int status) {
        setStatus(status);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getFormParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFile() {
        return filePath;
    }

    /** The folder of the file; null while there is no file. */
    public String getSaveDir() {
        // A path with no folder part, such as a bare file name, also gives null.
        return filePath == null ? null : new File(filePath).getParent();
    }

    /** A download goes on from what an earlier run left. */
    public boolean isForceDownload() {
        return false;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        // Worked example: 250 of 1000 done gives 250 * 100 / 1000 = 25. The integer division drops
        // the remainder, so 999 of 1000 gives 99. A total of 0 or below gives 0 instead of
        // dividing by zero.
        return totalSize <= 0 ? 0 : (int) (completedSize * 100 / totalSize);
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setFinishedSize(long finishedSize) {
        setCompletedSize(finishedSize);
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getStartPosition() {
        return startOffset;
    }

    public void setStartPosition(long startPosition) {
        setStartOffset(startPosition);
    }

    public long getChunkStart() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public long getChunkEnd() {
        return endOffset;
    }

    public String getTaskInfo() {
        // Uses getUrl and getProgress, so it shows the URL in effect and the rounded-down percent.
        return "DownloadTask{name=" + name + ", type=" + type + ", url=" + getUrl() + ", file=" + filePath
                + ", status=" + status + ", progress=" + getProgress() + "%}";
    }

    public static class ChunkTaskBuilder {
        /**
         * Each builder holds one task; every setter writes straight into it, and build returns
         * that same instance.
         */
        private final DownloadTask task = new DownloadTask();
        private DownloadListener listener;

        public ChunkTaskBuilder setName(String name) {
            task.name = name;
            return this;
        }

        public ChunkTaskBuilder setType(int type) {
            task.type = type;
            return this;
        }

        public ChunkTaskBuilder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public ChunkTaskBuilder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public ChunkTaskBuilder setTaskHandlerListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /** The task, with its handler set to tell the listener. */
        public DownloadTask build() {
            // Without a handler the task comes back unwired, and the listener is not passed on.
            if (task.handler != null) {
                task.handler.setListener(listener);
                // After this the handler holds both the listener and this task, and the
                // dispatcher's addTask then starts it.
                task.handler.setTask(task);
            }
            return task;
        }
    }
}
