/*
 * Opens the SDK's web pages, either in an external browser through openBrowser or in
 * WebViewActivity through an intent, using URLs from WebParamsBuilder. The Session variants call
 * buildSessionWebUrl, which nests the page inside a direct-login URL, and the others call
 * buildUrlWithParams.
 */
package com.lanrato.riversdk.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil

object WebViewLauncher : WebViewUtil() {
    const val TAG2 = "GM99WebViewUtils"

    fun openInBrowser(activity: Activity, webType: WebViewUtil.WebType, bundle: Bundle?) {
        val url = WebParamsBuilder.buildUrlWithParams(webType, bundle)
        WebViewUtil.openBrowser(activity, url)
    }

    /**
     * Hands the direct-login URL to openBrowser, not to WebViewActivity.
     */
    fun openSessionWebView(activity: Activity, webType: WebViewUtil.WebType, bundle: Bundle?) {
        val url = WebParamsBuilder.buildSessionWebUrl(webType, bundle)
        WebViewUtil.openBrowser(activity, url)
    }

    fun openUrlWebView(activity: Activity, webType: WebViewUtil.WebType, bundle: Bundle?) {
        val url = WebParamsBuilder.buildUrlWithParams(webType, bundle)
        openWebView(activity, url, bundle)
    }

    fun openSessionUrlWebView(activity: Activity, webType: WebViewUtil.WebType, bundle: Bundle?) {
        val url = WebParamsBuilder.buildSessionWebUrl(webType, bundle)
        openWebView(activity, url, bundle)
    }

    fun openDefaultWebView(activity: Activity, webType: WebViewUtil.WebType) {
        openUrlWebView(activity, webType, null)
    }

    /**
     * An empty url only logs and returns, so no activity starts. The bundle is added as extras
     * here as well as inside createWebViewIntent.
     */
    fun openWebView(activity: Activity, url: String, bundle: Bundle?) {
        LogHelper.d(TAG2, "openWebView activity=$activity")
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG2, "openWebView the url is empty!")
            return
        }
        var uri: Intent? = createWebViewIntent(activity, url, bundle)
        if (bundle != null && uri != null) {
            uri.putExtras(bundle)
        }
        activity.startActivity(uri)
    }


    /**
     * Returns null only for an empty url. The string extras give the activity class paths and the
     * injected JavaScript object name. The bundle is added after "URL", so a "URL" key in it
     * replaces the computed one.
     */
    fun createWebViewIntent(
        activity: Activity,
        url: String?,
        bundle: Bundle?
    ): Intent? {
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG2, "openWebView the url is empty!")
            return null
        }
        var instance: Intent? = Intent(activity, WebViewActivity::class.java)
        instance!!.putExtra(
            "WEBVIEW_PATH",
            "com.lanrato.riversdk.gm99.webview.GM99SDKWebview"
        )
        instance.putExtra(
            "JS_METHOD_CLASS_PATH",
            "com.lanrato.riversdk.gm99.webview.js.GM99JSMethod"
        )
        instance.putExtra(
            "ACTIVITY_PRESENTER_CLASS_PATH",
            "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter"
        )
        instance.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        instance.putExtra(
            "EXTEND_VIEW_PATH",
            "com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar"
        )
        instance.putExtra("URL", url)
        if (bundle != null) {
            instance.putExtras(bundle)
        }
        return instance
    }

    fun buildDirLoginUrl(url: String): String {
        return WebParamsBuilder.buildDirLoginUrl(url)
    }

    fun buildLoginUrl(url: String, needLogin: Boolean): String {
        return WebParamsBuilder.buildLoginUrl(url, needLogin)
    }
}
