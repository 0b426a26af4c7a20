/*
 * Callback that receives the watched view and its newly reported width and height.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

public interface ViewSizeChangedListener {
    public void onViewSizeChanged(View view, int width, int height);
}
