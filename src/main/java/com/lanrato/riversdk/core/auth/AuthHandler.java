/*
 * Abstract base for the platform auth implementations AuthDispatcher looks up and calls:
 * authorization results arrive as a Bundle through an AuthListener, status queries report an
 * Integer, and activity results and cleanup are forwarded to it.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.listener2.AuthListener;

public abstract class AuthHandler implements ComponentHandler {

    public abstract void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, AuthListener<Bundle> listener);

    /**
     * AuthDispatcher calls only this overload, passing an empty Bundle when its caller gave none.
     */
    public abstract void authorize(Activity activity, PlatformInfo.PlatformConfig platformConfig, int authType, Bundle extraBundle, AuthListener<Bundle> listener);

    public abstract void queryStatus(Context context, PlatformInfo.PlatformConfig platformConfig, AuthListener<Integer> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispose(Context context);
}
