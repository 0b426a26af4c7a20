/*
 * Thin facade over the AuthDispatcher singleton for one authorization flow. It holds the chosen
 * platform and listener, and forwards init, authorize, onActivityResult and dispose with itself,
 * so the dispatcher can read both. Setters return this so they can be chained.
 */
package com.lanrato.riversdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthDispatcher;
import com.lanrato.riversdk.listener2.AuthListener;

public class AuthAction {
    public static final String TAG = "AuthAction";
    private AuthListener authListener;
    private PlatformInfo.Platform platform;

    /**
     * Returns this so it can be chained with setAuthListener.
     */
    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return this.platform;
    }

    public AuthListener getAuthListener() {
        return this.authListener;
    }

    public void init(Context context) {
        AuthDispatcher.getInstance().init(context, this);
    }

    public AuthAction setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    public void authorize(Activity activity, int authType) {
        AuthDispatcher.getInstance().authorize(activity, authType, this);
    }

    public void authorize(Activity activity, int authType, Bundle bundle) {
        AuthDispatcher.getInstance().authorize(activity, authType, bundle, this);
    }

    /**
     * Forwards the host Activity's result to the dispatcher along with this instance.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        AuthDispatcher.getInstance().onActivityResult(activity, requestCode, resultCode, intent, this);
    }

    public void dispose(Context context) {
        AuthDispatcher.getInstance().dispose(context, this);
    }
}
