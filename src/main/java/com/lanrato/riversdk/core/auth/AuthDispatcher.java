/*
 * Routes auth calls to a platform-specific AuthHandler. Each public method first asks the AUTH
 * component checker whether the action's platform is accepted, then takes that platform's handler
 * from the inherited authHandlers map and, for init and authorize, its PlatformConfig. A null
 * AuthAction makes every call a no-op, and authorize also stops early when ActivityUtils reports
 * the activity as not alive. One shared instance is handed out by getInstance.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.BaseActionManager;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

public class AuthDispatcher extends BaseActionManager {
    private static final String TAG = "RiverAuthHandler";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static AuthDispatcher instance;

    private AuthDispatcher() {
    }

    public static AuthDispatcher getInstance() {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AuthDispatcher.class) {
                if (instance == null) {
                    instance = new AuthDispatcher();
                }
            }
        }

        return instance;
    }

    public void init(Context appContext, final AuthAction authAction) {
        LogHelper.d(TAG, "init");
        if (authAction == null) {
            return;
        }
        if (getChecker(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) authHandlers.get(authAction.getPlatform());
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.platformConfigs.get(authAction.getPlatform());
            authHandler.queryStatus(appContext, platformConfig, authAction.getAuthListener());
        }
    }

    public void authorize(Activity activity, int authType, final AuthAction authAction) {
        // Passing an empty Bundle means handlers never receive a null extra bundle from this
        // overload.
        authorize(activity, authType, new Bundle(), authAction);
    }

    public void authorize(Activity activity, int authType, Bundle extraBundle, final AuthAction authAction) {
        LogHelper.d(TAG, "auth type=" + authType);
        if (authAction == null) {
            return;
        }

        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        if (getChecker(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) authHandlers.get(authAction.getPlatform());
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.platformConfigs.get(authAction.getPlatform());
            authHandler.authorize(activity, platformConfig, authType, extraBundle, authAction.getAuthListener());
        } else {
            if (authAction.getAuthListener() != null) {
                authAction.getAuthListener().onFailure(0, "params error!!");
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, final AuthAction authAction) {
        LogHelper.d(TAG, "onActivityResult");
        if (authAction == null) {
            return;
        }
        if (getChecker(ComponentType.AUTH).checked(authAction.getPlatform())) {
            final AuthHandler authHandler = (AuthHandler) authHandlers.get(authAction.getPlatform());
            // No PlatformConfig is looked up here; the handler gets only the result values.
            authHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose(Context appContext, final AuthAction authAction) {
        LogHelper.d(TAG, "dispose");
        if (authAction == null) {
            return;
        }
        if (getChecker(ComponentType.AUTH).checked(authAction.getPlatform())) {
            final AuthHandler authHandler = (AuthHandler) authHandlers.get(authAction.getPlatform());
            authHandler.dispose(appContext);
        }
    }
}
