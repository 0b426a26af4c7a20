/*
 * Moves progress reports onto the main thread. dispatch may be called from any thread and posts
 * messages to a Handler bound to the main Looper. There handleMessage hands them to the abstract
 * start, progress and finish methods that a subclass fills in. All messages pass through one
 * queue, so START, each UPDATE and FINISH arrive in the order dispatch sent them.
 */
package com.lanrato.riversdk.net.okhttp.plus.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.riversdk.listener.UIProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.lang.ref.WeakReference;

/**
 * @desc : 进度处理器，用于主线程中更新进度。
 */
public abstract class ProgressHandler extends Handler {
    public static final int UPDATE = 1;
    public static final int START = 2;
    public static final int FINISH = 3;

    /**
     * Held weakly so a pending message does not keep the listener alive; once the listener is
     * collected, queued messages are dropped.
     */
    private final WeakReference<UIProgressListener> mListenerWeakRef;
    /**
     * Set on the first dispatch and never cleared, so START goes out once per handler.
     */
    private boolean started;

    public ProgressHandler(UIProgressListener listener) {
        super(Looper.getMainLooper());
        mListenerWeakRef = new WeakReference<>(listener);
    }

    /** Sends START before the first progress, then each progress, and FINISH once it is done. */
    public void dispatch(Progress progress) {
        if (!started) {
            started = true;
            sendEmptyMessage(START);
        }
        obtainMessage(UPDATE, progress).sendToTarget();
        // FINISH follows the update that reports completion, and it is sent again for each later
        // progress that also reports done.
        if (progress.isDone()) {
            sendEmptyMessage(FINISH);
        }
    }

    /**
     * 在主线程中执行
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {
        UIProgressListener mListener=mListenerWeakRef.get();
        switch (msg.what) {
            case UPDATE:
                if (mListener != null) {
                    progress(mListener,(Progress) msg.obj);
                }
                break;
            case START:
                if (mListenerWeakRef.get() != null) {
                    start(mListener);
                }
                break;
            case FINISH:
                if (mListenerWeakRef.get() != null) {
                    finish(mListener);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
    /**
     * 进度更新
     * @param listener UIProgressListener
     * @param progress Progress
     */
    public abstract void progress(UIProgressListener listener, Progress progress);

    /**
     * 开始
     * @param listener UIProgressListener
     */
    public abstract void start(UIProgressListener listener);


    /**
     * 完成
     * @param listener UIProgressListener
     */
    public abstract void finish(UIProgressListener listener);
}
