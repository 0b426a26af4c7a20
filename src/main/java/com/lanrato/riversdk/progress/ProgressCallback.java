package com.lanrato.riversdk.progress;

import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.listener.ProgressListener;
import com.lanrato.riversdk.listener.UIProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.handler.ProgressHandler;
import com.lanrato.riversdk.net.okhttp.plus.handler.UIHandler;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.parser.ResponseParser;

/**
 * The callback of an upload: the response through its parser, and the upload's progress on the
 * main thread (start at the first bytes, finish when all are sent).
 */
public abstract class ProgressCallback<T> extends ResponseCallback<T> implements UIProgressListener, ProgressListener {

    private final ProgressHandler handler = new UIHandler(this);

    public ProgressCallback(ResponseParser<T> parser) {
        super(parser);
    }

    @Override
    public void onProgress(Progress progress) {
        handler.dispatch(progress);
    }
}
