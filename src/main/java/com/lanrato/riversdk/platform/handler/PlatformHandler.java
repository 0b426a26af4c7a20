/*
 * Contract for a platform SDK: init, login, pay, logout, exit and destroy, each given the current
 * Activity. Login and pay report their outcome through ResultCallback2. Activity lifecycle events
 * come in through the inherited listener.
 */
package com.lanrato.riversdk.platform.handler;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener;

/**
 *<p>平台sdk操作接口</p>
 */
public interface PlatformHandler extends ActivityLifecycleListener {

    void init(Activity activity);
    void login(Activity activity, UserType userType, String userId, String json, ResultCallback2 callback);
    void pay(Activity activity, String productId, String json, ResultCallback2 callback);
    void logout(Activity activity);
    void exit(Activity activity);
    void destroy(Activity activity);
}
