/*
 * Web client that hides the web view's extend view when navigation goes to a link containing
 * "bbs", and reports each finished page URL to WebOperationTrackManager. Both
 * shouldOverrideUrlLoading overloads run hideExtendView first and leave the return value to the
 * base client.
 */
package com.lanrato.riversdk.gm99.webview

import android.app.Dialog
import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient

class GM99WebViewClient(context: Context?, progressDialog: Dialog?) : SDKWebViewClient(context,
    progressDialog
) {
    constructor(context: Context?) : this(context, null)

    /**
     * 是否隐藏extendView
     */
    private fun hideExtendView(url: String) {
        val extendView = mSDKWebView.extendView
        extendView?.let {
            // neverShow becomes true only for a valid URL containing "bbs" and goes back to false
            // for any other URL, so it follows the latest navigation. When extendView is null,
            // nothing happens.
            if (StringUtils.isValidUrl(url) && url.contains("bbs")) {
                it.hide()
                it.neverShow = true
            } else {
                it.neverShow = false
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        //对关键URL的拦截和状态的上报
        WebOperationTrackManager.getInstance().interceptUrl(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        // A null request skips the check but is still passed to the base method.
        if (request != null) {
            val url = request.url.toString()
            hideExtendView(url)
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        hideExtendView(url)
        return super.shouldOverrideUrlLoading(view, url)
    }
}
