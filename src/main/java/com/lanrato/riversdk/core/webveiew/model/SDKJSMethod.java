/*
 * Exposes a bridge object to page JavaScript and calls its methods by name.
 * callSDKMethodWithParameters moves each call onto the current activity's UI thread. There,
 * invokeMethod looks up a method that takes one String on the runtime class and invokes it.
 * invokeJSMethod calls back into the page through the weakly held SDKWebView. setWebView must run
 * before getWebView or invokeJSMethod, because both dereference mWebViewWF.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * SDK JsBridge
 * 用于实现JS 和Native间的交互
 *
 */

public class SDKJSMethod {

  public static final String TAG = "SDKJSMethod";
  /**
   * The weak reference lets the webview be collected; after that, get returns null and
   * invokeJSMethod does nothing.
   */
  public WeakReference<SDKWebView> mWebViewWF;

  @JavascriptInterface
  public void callSDKMethodWithParameters(final String methodName, final String params) {
    // With no current activity the call is dropped silently.
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          invokeMethod(methodName, params);
        }
      });
    }
  }

  public Activity getActivity() {
    return RiverSDKApplicationProxy.getCurrentActivity();
  }

  public SDKWebView getWebView() {
    return mWebViewWF.get();
  }

  /**
   * native方法调用js
   */
  public void invokeJSMethod(String jsMethodName, String params) {
    if (getWebView() != null && getWebView() instanceof SDKWebView) {
      getWebView().invokeJSMethod(jsMethodName, params);
    }
  }

  public void invokeMethod(String methodName, String params) {
    LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
    if (StringUtils.isEmpty(methodName)) {
      return;
    }

    Method method = null;
    try {
      // getDeclaredMethod finds methods of any access level declared on the runtime class itself;
      // the getMethod fallback finds public methods, including inherited ones.
      method = this.getClass().getDeclaredMethod(methodName, String.class);
      method.setAccessible(true);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      try {
        method = this.getClass().getMethod(methodName, String.class);
      } catch (NoSuchMethodException e1) {
        e1.printStackTrace();
      }
    }

    if (method != null) {
      try {
        // Exceptions thrown by the target are printed and not passed back to JavaScript.
        method.invoke(this, params);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @JavascriptInterface
  public void close() {

  }

  public void setWebView(SDKWebView webView) {
    this.mWebViewWF = new WeakReference<SDKWebView>(webView);
  }

}
