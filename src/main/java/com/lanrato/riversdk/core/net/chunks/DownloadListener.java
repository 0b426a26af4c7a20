package com.lanrato.riversdk.core.net.chunks;

/**
 * Told how a chunked transfer goes: ready, started, its progress, stopped, finished or failed.
 */
public interface DownloadListener {

    void onReady(DownloadTask task);

    void onStart(DownloadTask task);

    void onProgress(long completedSize, long totalSize);

    void onStop(DownloadTask task);

    void onFinished(DownloadTask task);

    void onError(int errorCode, DownloadTask task, Exception e);
}
