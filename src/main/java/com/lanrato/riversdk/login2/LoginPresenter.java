package com.lanrato.riversdk.login2;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener;

/**
 * What the login screen asks of its presenter, beside the screen's lifecycle.
 */
public interface LoginPresenter extends ActivityLifecycleListener {

    void login(Activity activity, UserType type, String username, String pwd, ResultCallback2 callback);

    void register(Activity activity, String username, String pwd, ResultCallback2 callback);

    void cancelLogin(Activity activity);

    /** Opens the privacy policy page. */
    void openLoginWeb(Activity activity);

    void openFindPassword(Activity activity);

    /** Opens the terms of service page. */
    void openSupportWeb(Activity activity);
}
