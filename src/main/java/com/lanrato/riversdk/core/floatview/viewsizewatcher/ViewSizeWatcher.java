/*
 * Tracks one view's size and reports changes to a single listener. setup registers a global-layout
 * callback, records the current size and reports it at once unless it is 0x0. Each later layout
 * compares the new size against the recorded one. dispose drops the listener and unregisters the
 * callback, so setup must run before dispose.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * View 尺寸观察者
 */
public class ViewSizeWatcher implements Disposable {
    public static final String TAG = "ViewSizeWatcher";

    private MyOnGlobalLayoutListener layoutListener;

    private View view;

    private ViewSizeChangedListener sizeChangedListener;

    private int width;
    private int height;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        sizeChangedListener = null;
        layoutListener.dispose();
    }

    public void setup() {
        LogHelper.d(TAG, "setup: ");
        layoutListener = new MyOnGlobalLayoutListener(view) {
            @Override
            public void onGlobalLayout() {
                int w = view.getWidth();
                int h = view.getHeight();

                // A change from landscape to portrait is ignored and the stored size is kept. For
                // example, a stored 1920x1080 followed by 1080x1920 reports nothing, while the
                // reverse change is reported.
                if (width > height && h > w) {
                    return;
                }

                if (w != width || h != height) {
                    notifyViewSizeChanged(w, h);
                    width = w;
                    height = h;
                }
            }
        };

        width = view.getWidth();
        height = view.getHeight();

        // A 0x0 size means the view is not laid out yet; the first layout with a real size differs
        // from 0x0 and is reported then.
        if (height != 0 || width != 0) {
            notifyViewSizeChanged(width, height);
        }
    }

    public void setOnViewSizeChangedListener(ViewSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    private void notifyViewSizeChanged(int w, int h) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: (" + w + ", " + h + ")");

        ViewSizeChangedListener listener = sizeChangedListener;
        if (listener != null) {
            listener.onViewSizeChanged(view, w, h);
        }
    }
}
