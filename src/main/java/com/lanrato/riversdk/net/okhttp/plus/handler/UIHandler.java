/*
 * Forwards each main-thread progress message straight to the matching UIProgressListener callback:
 * updates to onUIProgress, start to onUIStart and finish to onUIFinish.
 */
package com.lanrato.riversdk.net.okhttp.plus.handler;

import com.lanrato.riversdk.listener.UIProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public class UIHandler extends ProgressHandler{

    public UIHandler(UIProgressListener listener) {
        super(listener);
    }

    @Override
    public void progress(UIProgressListener listener, Progress progress) {
        // Runs on the main thread, and only after the listener was checked to be non-null.
        listener.onUIProgress(progress);
    }

    @Override
    public void start(UIProgressListener listener) {
        listener.onUIStart();
    }

    @Override
    public void finish(UIProgressListener listener) {
        listener.onUIFinish();
    }
}
