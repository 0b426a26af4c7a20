package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The registered form of a view callback (web view, user centre, FAQ): it forwards to the callback.
 */
public class ViewTypeCallback extends ShowViewCallback {

    private final SDKCallbackInstance.SDKCallbackType type;
    private final ResultCallback3 callback;

    public ViewTypeCallback(SDKCallbackInstance.SDKCallbackType type, ResultCallback3 callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> msg) {
        callback.onResult(statusCode, msg);
    }

    @Override
    public void onViewShow() {
        callback.onViewShow();
    }

    @Override
    public void onViewDismiss() {
        callback.onViewDismiss();
    }
}
