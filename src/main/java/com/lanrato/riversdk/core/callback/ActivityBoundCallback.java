package com.lanrato.riversdk.core.callback;

import android.app.Activity;

import java.util.Map;

/**
 * Debug mode: the game's callback as handed in with the activity that made the call. Results, and
 * the errors that the SDK reports on that activity, go to the game's callback.
 */
public class ActivityBoundCallback extends SDKCallback {

    private final SDKCallback callback;

    public ActivityBoundCallback(SDKCallback callback, Activity activity) {
        this.callback = callback;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> msg) {
        if (callback != null) {
            callback.onResult(statusCode, msg);
        }
    }

    public void handleError(Activity activity, int errorCode, String msg) {
        CallbackHelper.notifyError(errorCode, msg, callback);
    }
}
