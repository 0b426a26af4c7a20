/*
 * Bridges the SDK's AuthHandler contract to a FacebookManager owned by this handler. queryStatus
 * initializes the manager and reports 1. authorize performs that initialization lazily, then
 * dispatches by type to login or logout. onActivityResult forwards activity results to the
 * manager, and results from the manager's callback are relayed unchanged to the AuthListener.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.facebook.FacebookManager;
import com.lanrato.riversdk.listener2.AuthListener;

public class FacebookAuthHandler extends AuthHandler {

    public static final String TAG = "FacebookAuthHandler";

    /**
     * Set only by queryStatus; authorize checks it so the manager is initialized before its first
     * dispatch.
     */
    private boolean initialized = false;
    private FacebookManager facebook;

    public FacebookAuthHandler() {
        this.facebook = new FacebookManager();
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void queryStatus(Context context, PlatformInfo.PlatformConfig config, final AuthListener<Integer> listener) {
        LogHelper.i(TAG, "init config = " + StringUtils.stringify(config));
        // Each call re-runs facebook.init and sets the flag, even when already initialized; a
        // non-null listener receives 1.
        if (facebook != null) {
            this.initialized = true;
            this.facebook.init(context);
            if (listener != null) {
                listener.onSuccess(1);
            }
        }
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int type, final AuthListener<Bundle> listener) {
        // Supplies an empty extra Bundle, so login falls back to behavior 1.
        authorize(activity, config, type, new Bundle(), listener);
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extra, final AuthListener<Bundle> listener) {
        LogHelper.i(TAG, "auth type = " + type + " config = " + StringUtils.stringify(config));
        if (facebook != null) {
            if (!initialized) {
                // The null listener keeps the lazy initialization silent; the caller's listener
                // only hears about the login or logout result.
                queryStatus(activity.getApplicationContext(), config, null);
            }
            // Type 0 logs in, 2 logs in and fetches user info, and 1 logs out; any other type does
            // nothing and never calls the listener.
            switch (type) {
                case 0:
                    // 登录
                    login(activity, false, extra, listener);
                    break;
                case 2:
                    // 登录并获取用户信息
                    login(activity, true, extra, listener);
                    break;
                case 1:
                    // 登出
                    logout(listener);
                    break;
            }
        }
    }

    private void login(Activity activity, boolean isGetUserInfo, Bundle extra, final AuthListener<Bundle> listener) {
        // Without a listener the login is not started at all.
        if (listener != null) {
            // FB_LOGINBEHAVIOR is read from extra, defaulting to 1 when extra is null or lacks the
            // key.
            int behavior = extra != null ? extra.getInt("FB_LOGINBEHAVIOR", 1) : 1;

            this.facebook.login(activity, isGetUserInfo, behavior, new FacebookManager.FacebookCallback<Bundle>() {
                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    listener.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle data) {
                    listener.onSuccess(data);
                }
            });

        }
    }

    private void logout(final AuthListener<Bundle> listener) {
        // Logout is treated as immediate: the listener gets an empty Bundle right after the
        // manager call.
        this.facebook.logout();
        if (listener != null) {
            listener.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.facebook != null) {
            this.facebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dispose(Context context) {

    }

}
