/*
 * Shows a PopupConfig's link as a web page after turning it into a login URL. displayPopup needs
 * an Activity and starts a web view screen through the inherited showWebviewPopup.
 * displayPopupInContext needs no Activity: it takes a pooled WebView, attaches a JavaScript bridge
 * to it and loads the URL straight into it.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.popup.PopupManager
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod
import com.lanrato.riversdk.webview.WebViewLauncher

internal object PopupLauncher : PopupManager() {

    override fun displayPopup(activity: Activity, popupConfig: PopupConfig) {
        val link = popupConfig.popupLink
        val url = WebViewLauncher.buildLoginUrl(link, true)
        val intent = WebViewLauncher.createWebViewIntent(activity, url, null)
        showWebviewPopup(activity, intent, url)
    }

    override fun displayPopupInContext(context: Context?, popupConfig: PopupConfig) {
        val link = popupConfig.popupLink
        val url = WebViewLauncher.buildLoginUrl(link, true)
        val sdkWebView = WebViewPool.getInstance().registerView(context, "TAG_POPUP_WBVIEW")
        val jsMethod: SDKJSMethod = GM99JSMethod()
        // The bridge is given its view before it is exposed to scripts as "sdkCtrl", so calls from
        // the page can reach that view.
        jsMethod.webView = sdkWebView
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
        sdkWebView.loadUrl(url)
    }
}
