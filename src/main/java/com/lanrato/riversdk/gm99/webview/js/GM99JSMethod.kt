/*
 * Bridge object whose @JavascriptInterface methods can be called from page script, each handing
 * its work to one WebJsPresenter kept for the object's lifetime. JavaScript interface calls arrive
 * on a background thread. For that reason the methods that open links or browsers, or close the
 * page, post their presenter call to the activity's UI thread. The other methods call the
 * presenter directly on the bridge thread. Every method that needs an activity does nothing when
 * activity is null. fbShare and initPopupInfo pass a callback that forwards a JS method name and
 * its parameters to invokeJSMethod, so the presenter can call back into the page.
 */
package com.lanrato.riversdk.gm99.webview.js

import android.webkit.JavascriptInterface
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod

class GM99JSMethod  : SDKJSMethod() {
    private val mPresenter = WebJsPresenter()

    @JavascriptInterface
    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        // openWebView and openBrowser differ only in the boolean passed to openLink.
        activity?.run { runOnUiThread { mPresenter.openLink(this, jsonParams, false) } }
    }

    @JavascriptInterface
    fun openBrowser(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        activity?.run { runOnUiThread { mPresenter.openLink(this, jsonParams, true) } }
    }

    /**
     * closeWebview()
     */
    @JavascriptInterface
    fun closeWebview() {
        LogHelper.d(TAG, "closeWebview")
        activity?.run { runOnUiThread { mPresenter.finishActivity(this) } }
    }

    @JavascriptInterface
    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        mPresenter.trackEvent(jsonParams)
    }

    /**
     * 设置页面加载的耗时
     *
     * @param jsonParams String
     */
    @JavascriptInterface
    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        // Unlike trackEvent, this call also passes the current webView along with the parameters.
        mPresenter.trackLoadTime(jsonParams, webView)
    }

    /**
     * 分享Fb
     *
     * @param jsonParams String
     */
    @JavascriptInterface
    fun fbShare(jsonParams: String) {
        LogHelper.i(TAG, "fbShare params = $jsonParams")
        // This call is not posted to the UI thread, unlike the link-opening methods, so the
        // presenter runs on the bridge thread.
        activity?.let {
            mPresenter.fbShare(it, jsonParams) { jsMethodName, params ->
                invokeJSMethod(
                    jsMethodName,
                    params
                )
            }
        }
    }

    /**
     * 设置关闭详情弹窗时需要调用的关键逻辑
     *
     * @param jsonParams String
     */
    @JavascriptInterface
    fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        activity?.let { mPresenter.onPopupWindowFinished(it, webView) }
    }

    /**
     * 初始化
     */
    @JavascriptInterface
    fun initPopupInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        // As in fbShare, the presenter can answer the page through invokeJSMethod, and the call
        // stays off the UI thread.
        activity?.let { mPresenter.initPopupInfo(it, jsonParams) { jsMethodName, params -> invokeJSMethod(jsMethodName, params) } }
    }

    /**
     * 打开FAQ页面
     */
    @JavascriptInterface
    fun openFaqInBrowser() {
        activity?.run {
            runOnUiThread {
                mPresenter.openFaqInBrowser(this)
            }
        }
    }

    /**
     * 在浏览器中打开聊天页面
     */
    @JavascriptInterface
    fun openChatInBrowser(gameId: String, serverId: String) {
        // gameId and serverId come straight from page script and are passed to the presenter
        // unchanged.
        activity?.run {
            runOnUiThread {
                mPresenter.openChatInBrowser(this, gameId, serverId)
            }
        }
    }

    /**
     * 在浏览器中打开VIP聊天页面
     */
    @JavascriptInterface
    fun openVIPChatInBrowser(gameId: String, serverId: String) {
        activity?.run {
            runOnUiThread {
                mPresenter.openVIPChatInBrowser(this, gameId, serverId)
            }
        }
    }

    /**
     * 在浏览器中打开URL
     */
    @JavascriptInterface
    fun openBrowserWithURL(url: String) {
        activity?.run {
            runOnUiThread {
                mPresenter.openBrowserWithURL(this, url)
            }
        }
    }

    /**
     * 关闭弹框X天
     */
    @JavascriptInterface
    fun hideWindowWithinDays(jsonParams: String) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        // This call also runs off the UI thread and happens only while an activity is attached.
        activity?.let { mPresenter.hideWindowWithinDays(it, jsonParams) }
    }

    /**
     * 上传进入H5页面的消息记录
     */
    @JavascriptInterface
    fun notifyVisit(jsonParams: String) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        mPresenter.notifyVisit(jsonParams)
    }

    @JavascriptInterface
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        mPresenter.changeStoreStatus(jsonParams)
    }

    @JavascriptInterface
    fun pushOpStack(jsonParams: String) {
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        mPresenter.pushOpStack(jsonParams)
    }

    companion object {
        const val TAG = "GM99JSMethod"
    }
}
