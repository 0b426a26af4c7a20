/*
 * Wraps a DownloadQueue behind methods that all lock on this manager. The download loop and the
 * tasks that receive this manager can therefore add, remove, insert by priority and take tasks
 * without interleaving. Null tasks are ignored silently. On an empty queue, dequeue returns
 * whatever DownloadQueue.removeFirst gives.
 */
package com.lanrato.riversdk.download;

import com.lanrato.riversdk.download3.DownloadQueue;
import com.lanrato.riversdk.download3.DownloadTask;

public class QueueManager {

    public static final String TAG = "QueueManager";

    private DownloadQueue downloadQueue = new DownloadQueue();

    public synchronized void enqueue(DownloadTask downloadTask) {
        if (downloadTask != null && downloadQueue != null) {
            downloadQueue.add(downloadTask);
        }
    }

    public synchronized void remove(DownloadTask downloadTask) {
        if (downloadTask != null && downloadQueue != null) {
            downloadQueue.remove(downloadTask);
        }
    }

    public synchronized DownloadTask dequeue() {
        if (downloadQueue != null) {
            return downloadQueue.removeFirst();
        }
        return null;
    }

    public synchronized void insert(DownloadTask downloadTask, int priority) {
        if (downloadTask != null && downloadQueue != null) {
            downloadQueue.add(downloadTask, priority);
        }
    }

    public synchronized int size() {
        return downloadQueue != null ? downloadQueue.size() : 0;
    }

    public synchronized void clear() {
        if (downloadQueue != null) {
            downloadQueue.clear();
        }
    }
}
