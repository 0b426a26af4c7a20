/*
 * Builds SDK components from a fully qualified class name by matching the string against a fixed
 * set of names and calling the constructor directly, so no reflective lookup is needed.
 * newInstanceByName serves no-argument classes, and newInstanceByArgs picks a constructor from the
 * declared argument types. Both return null for a name, or an argument shape, that matches
 * nothing.
 */
package com.lanrato.riversdk.factory2;

import android.app.Activity;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.gm99.GM99Application;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;
import com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView;
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview;
import com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;
import com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar;

/**
 * gm99组件加载
 */
public class ComponentFactory {

    /**
     * Only four names are recognised. Any other name, including null, returns null, because equals
     * is called on the literal.
     */
    public static Object newInstanceByName(String className) {

        if ("com.lanrato.riversdk.gm99.GM99Application".equals(className)) {
            return new GM99Application();
        }
        if ("com.lanrato.riversdk.gm99.GM99SDKApi".equals(className)) {
            return new GM99SDKApi();
        }

        if ("com.lanrato.riversdk.gm99.webview.js.GM99JSMethod".equals(className)) {
            return new GM99JSMethod();
        }

        if ("com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter".equals(className)) {
            return new GM99WebviewActivityPresenter();
        }

        return null;
    }

    /**
     * argsType is compared with == against exact classes, so a subclass type such as a specific
     * Activity subclass finds no match. argObjects is cast by position and must line up with
     * argsType. A null argsType throws once a known name is matched.
     */
    public static Object newInstanceByArgs(String className, Class<?>[] argsType, Object[] argObjects) {

        if ("com.lanrato.riversdk.gm99.webview.GM99SDKWebview".equals(className)) {

            // The three-argument form is tried first, and the two two-argument forms differ only
            // in the second type, ProgressBar or Dialog. Example: {MutableContextWrapper, Dialog}
            // skips the first two checks and builds the webview with a progress dialog but no bar.
            if ((argsType.length == 3) && (MutableContextWrapper.class == argsType[0] && ProgressBar.class == argsType[1] && Dialog.class == argsType[2])) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) argObjects[0];
                ProgressBar progressBar = (ProgressBar) argObjects[1];
                Dialog mProgressDialog = (Dialog) argObjects[2];
                return new GM99SDKWebview(contextWrapper, progressBar, mProgressDialog);
            }

            if ((argsType.length == 2) && (MutableContextWrapper.class == argsType[0] && ProgressBar.class == argsType[1])) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) argObjects[0];
                ProgressBar progressBar = (ProgressBar) argObjects[1];
                return new GM99SDKWebview(contextWrapper, progressBar);
            }

            if ((argsType.length == 2) && (MutableContextWrapper.class == argsType[0] && Dialog.class == argsType[1])) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) argObjects[0];
                Dialog mProgressDialog = (Dialog) argObjects[1];
                return new GM99SDKWebview(contextWrapper, mProgressDialog);
            }

            // A webview name whose argument types match none of these forms falls through the
            // later checks and returns null.
            if ((argsType.length == 1) && (MutableContextWrapper.class == argsType[0])) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) argObjects[0];
                return new GM99SDKWebview(contextWrapper);
            }

        }

        if ("com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar".equals(className)) {
            if ((argsType.length == 2) && (Activity.class == argsType[0] && SDKWebView.class == argsType[1])) {
                Activity activity = (Activity) argObjects[0];
                SDKWebView webView = (SDKWebView) argObjects[1];
                return new GM99WebviewToolBar(activity, webView);
            }
        }

        // The purchase view has a single (Activity, Bundle) form.
        if ("com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView".equals(className)) {
            if ((argsType.length == 2) && (Activity.class == argsType[0] && Bundle.class == argsType[1])) {
                Activity activity = (Activity) argObjects[0];
                Bundle object = (Bundle) argObjects[1];
                return new GM99PurchaseView(activity, object);
            }
        }

        // The login view accepts either (Activity, Bundle) or an Activity alone; any other shape
        // returns null.
        if ("com.lanrato.riversdk.gm99.login.view.GM99LoginView".equals(className)) {
            if ((argsType.length == 2) && (Activity.class == argsType[0] && Bundle.class == argsType[1])) {
                Activity activity = (Activity) argObjects[0];
                Bundle object = (Bundle) argObjects[1];
                return new GM99LoginView(activity, object);
            } else if ((argsType.length == 1) && (Activity.class == argsType[0])) {
                Activity activity = (Activity) argObjects[0];
                return new GM99LoginView(activity);
            }
        }

        return null;
    }


}
