package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * Told on the main thread when a transfer starts, moves on and ends.
 */
public interface UIProgressListener {
    void onUIStart();

    void onUIProgress(Progress progress);

    void onUIFinish();
}
