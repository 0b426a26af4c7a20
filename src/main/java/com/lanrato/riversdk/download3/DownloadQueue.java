/*
 * Keeps DownloadTask objects in list order, added at the end or at an index and taken from the
 * front by removeFirst; null tasks are ignored, and reads on an empty queue return 0 or null.
 */
package com.lanrato.riversdk.download3;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {

    public static final String TAG = "DownloadQueue";

    private List<DownloadTask> tasks = new ArrayList<>();


    public void add(DownloadTask downloadTask) {
        if (downloadTask != null && tasks != null) {
            tasks.add(downloadTask);
        }
    }

    /**
     * Returns its argument whether or not it was present, so the result doesn't show that anything
     * was removed.
     */
    public DownloadTask remove(DownloadTask downloadTask) {
        if (downloadTask != null && tasks != null) {
            if (tasks.contains(downloadTask)) {
                tasks.remove(downloadTask);
            }
        }
        return downloadTask;
    }


    public int size() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }

    public void add(DownloadTask downloadTask, int index) {
        if (downloadTask != null && tasks != null) {
            // On an empty list the index is ignored and the task appended; otherwise List.add
            // needs 0 to size.
            if (tasks.size() > 0) {
                tasks.add(index, downloadTask);
            } else {
                tasks.add(downloadTask);
            }
        }
    }


    public DownloadTask removeFirst() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.remove(0);
        }
        return null;
    }

    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }
}
