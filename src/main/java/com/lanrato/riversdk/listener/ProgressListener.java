package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * Told of a transfer's progress on the thread that moves the bytes.
 */
public interface ProgressListener {
    void onProgress(Progress progress);
}
