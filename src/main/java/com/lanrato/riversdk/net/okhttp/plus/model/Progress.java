package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * How far a transfer is: bytes done, bytes in all, and whether it has ended.
 */
public class Progress {

    private final long currentBytes;
    private final long totalBytes;
    private final boolean done;

    public Progress(long currentBytes, long totalBytes, boolean done) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isDone() {
        return done;
    }
}
