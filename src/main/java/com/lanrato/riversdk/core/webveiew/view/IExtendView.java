package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * A view beside an SDK web view (its toolbar) that works on that web view; the page can hide it
 * for good.
 */
public abstract class IExtendView extends IView implements View.OnClickListener {

    protected SDKWebView mSDKWebview;
    public boolean neverShow;

    public IExtendView(Activity activity, SDKWebView sdkWebView) {
        super(activity);
        this.mSDKWebview = sdkWebView;
    }

    public abstract void show();

    public abstract void hide();

    public boolean isNeverShow() {
        return neverShow;
    }

    public void setNeverShow(boolean neverShow) {
        this.neverShow = neverShow;
    }
}
