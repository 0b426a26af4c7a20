/*
 * Listener that sets the brand host as the tracking manager's base URL when a web view attaches.
 * It reports the collected page operations only on detach, deferring them until close.
 */
package com.lanrato.riversdk.gm99.webview.view

import com.lanrato.riversdk.config.HostDRManager
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.model.WebViewListener

/**
 *
 *一些页面交互事件上报，延时上报，在webview close后触发
 */
class WebOperationTrackListener : WebViewListener {
    override fun onAttached(webView: SDKWebView?) {
        WebOperationTrackManager.getInstance()
            .setSDKBaseUrl(HostDRManager.getInstance().brandHost)
    }

    override fun onDetached(webView: SDKWebView?) {
        WebOperationTrackManager.getInstance().reportOperations()
    }
}
