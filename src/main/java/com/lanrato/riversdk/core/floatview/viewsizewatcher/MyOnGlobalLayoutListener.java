/*
 * Base global-layout callback that registers itself on the view's tree observer as it is built and
 * unregisters on dispose; subclasses supply only onGlobalLayout.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class MyOnGlobalLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener, Disposable {

    private View mView;


    public MyOnGlobalLayoutListener(View view) {
        mView = view;
        // Registration happens in the constructor, so the callback is live as soon as the object
        // exists.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public abstract void onGlobalLayout();

    @Override
    public void dispose() {
        // removeOnGlobalLayoutListener exists from API 16; older releases offer only the
        // deprecated spelling.
        if (Build.VERSION.SDK_INT >= 16) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
