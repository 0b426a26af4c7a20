/*
 * Wraps a third-party AuthListener so that every non-success outcome is reported to
 * RiverDataMonitor as a login failure for the given UserType before being passed on. Each outcome
 * is tracked twice, once plainly and once tagged "third_auth", with code -1 for cancel, 10001 for
 * error and -2 for failure; success is forwarded untouched. Tracking happens even when the wrapped
 * listener is null.
 */
package com.lanrato.riversdk.login4;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.listener2.AuthListener;

import java.util.Map;

/**
 * 第三方认证回调的包装
 */

public class ThirdAuthCallback implements AuthListener<Bundle> {

    private AuthListener authListener;
    private UserType userType;

    public ThirdAuthCallback(UserType userType, AuthListener authListener) {
        this.userType = userType;
        this.authListener = authListener;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        if (authListener != null) {
            authListener.onSuccess(bundle);
        }
    }

    @Override
    public void onCancel() {
        // The cancel reason is the localized "r1_user_cancel" string, since onCancel carries no
        // message of its own.
        final String cancelDesc = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, cancelDesc);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -1, cancelDesc);
        if (authListener != null) {
            authListener.onCancel();
        }

    }

    @Override
    public void onError(int errCode, String errMsg, Map<String, String> extrasMap) {
        RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, errMsg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", 10001, errMsg);
        if (authListener != null) {
            authListener.onError(errCode, errMsg, extrasMap);
        }

    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        // The tracked code is the fixed -2, not errCode; errCode reaches only the wrapped
        // listener.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, errMsg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, errMsg);
        if (authListener != null) {
            authListener.onFailure(errCode,errMsg);
        }
    }
}
