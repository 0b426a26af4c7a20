/*
 * Handles calls made from JavaScript in the SDK's web views. Each call's JSON string is turned
 * into an action: opening session or plain web views or the external browser, forwarding tracking
 * data to RiverDataMonitor and WebOperationTrackManager, or updating popup state through
 * PopupLauncher. Most parsing methods return quietly on an empty or unparsable string, then read
 * keys with opt* defaults so that missing keys never throw. Results for the page go back through
 * ActivityFinishCallback.onFinished as a JS method name plus a payload; the Facebook share does
 * this asynchronously through FacebookShareCallback and shareCallback2JS.
 */
package com.lanrato.riversdk.gm99.webview.js

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.lifecycle.ActivityHelper
import com.lanrato.riversdk.popup.PopupLauncher as GM99PopupManager
import com.lanrato.riversdk.socialshare.SocialShareManager
import com.lanrato.riversdk.webview.WebParamsBuilder
import com.lanrato.riversdk.webview.WebViewLauncher
import org.json.JSONArray
import org.json.JSONObject

internal class WebJsPresenter : ActivityHelper() {

    /**
     * open FAQ
     */
    fun openFaqInBrowser(activity: Activity) {
        LogHelper.d(TAG, "openFaqInBrowser activity=$activity")
        // The FAQ page is opened with a null bundle, so it gets no extra parameters, unlike the
        // chat pages below.
        WebViewLauncher.openSessionWebView(activity, WebViewUtil.WebType.FAQ, null)
    }

    /**
     * call from
     * webView -> js method
     */
    fun pushOpStack(jsonParams: String) {

        LogHelper.d(TAG, "pushOpStack jsonParams=$jsonParams")

        LogHelper.i("GM99JSMethod", "pushOpStack=$jsonParams")

        // The raw JSON string is forwarded unparsed, so any checking of its content is left to the
        // manager.
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }

    /**
     * call from
     * webView -> js method
     */
    fun trackEvent(jsonParams: String) {

        LogHelper.d(TAG, "trackEvent jsonParams=" + jsonParams)

        try {
            // toMap converts nested objects too, which is what lets eventValue be cast to a Map.
            // An eventValue that is a string or array makes that cast throw, the catch below
            // swallows it, and nothing is tracked.
            val params = JSONObject(jsonParams).toMap()
            val eventName = params["eventName"] as String?
            val eventKey = params["eventKey"] as String?
            val eventValue: Map<String, Any?>? = params["eventValue"] as Map<String, Any?>?

            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * AutoChat service
     */
    fun openChatInBrowser(activity: Activity, gameId: String, serverId: String) {
        LogHelper.d(TAG, "openChatInBrowser activity=$activity gameId=$gameId serverId=$serverId")

        // Bundle(4) only sets the initial capacity; just the two keys are stored, and they reach
        // the AUTOCHAT page through the bundle.
        val bundler = Bundle(4).apply {
            putString("serverId", serverId)
            putString("gameId", gameId)
        }
        WebViewLauncher.openSessionWebView(activity, WebViewUtil.WebType.AUTOCHAT, bundler)
    }

    fun openVIPChatInBrowser(activity: Activity, gameId: String, serverId: String) {
        LogHelper.d(TAG, "openVIPChatInBrowser activity=$activity gameId=$gameId serverId=$serverId")
        val bundler = Bundle(4).apply {
            putString("serverId", serverId)
            putString("gameId", gameId)
        }
        // This works the same as openChatInBrowser, except that the page type is CHATVIP.
        WebViewLauncher.openSessionWebView(activity, WebViewUtil.WebType.CHATVIP, bundler)
    }

    /**
     *
     * @param jsonParams JSON String
     * {
    "url": "", // 跳转链接
    "appendParams": “", // 是否拼接登录状态参数的开关，默认为0。0：不拼接。 1：拼接
    "loginDir": "" // 是否使用登录状态跳转，默认为0。 0：普通跳转 1：登录状态跳转
     * }
     */
    fun openLink(activity: Activity, jsonParams: String?, useBrowser: Boolean) {
        LogHelper.d(TAG, "openLink activity=$activity jsonParams=$jsonParams useBrowser=${if (useBrowser) 1 else 0}")
        if (StringUtils.isEmpty(jsonParams)) return

        val json: JSONObject
        try {
            // The cast and the parse both sit inside the try, so a null or malformed string is
            // logged and the call ends without opening anything.
            json = JSONObject(jsonParams as String)
        } catch (e: Exception) {
            LogHelper.e(TAG, "openBrowser Exception = $e")
            return
        }

        // optString gives an empty string when "url" is missing, and that empty value still flows
        // through the builders and is opened.
        var url = json.optString(KEY_URL)
        val appendParams = json.optInt(KEY_APPEND_PARAMS, 0)
        // Example: {"url":"u","appendParams":1,"loginDir":1} first goes through buildLoggedInUrl,
        // and buildSessionForwardUrl then wraps that result. Swapping the two blocks would change
        // which URL gets wrapped.
        if (appendParams == 1) {//是否拼接登录状态参数的开关：0。0：不拼接。 1：拼接
            url = WebParamsBuilder.buildLoggedInUrl(url)
        }
        val loginDir = json.optInt(KEY_LOGIN_DIR, 0)
        if (loginDir == 1) {//1：登录状态跳转
            url = WebParamsBuilder.buildSessionForwardUrl(url)
        }
        // useBrowser chooses between the external browser and the in-app web view; the web view
        // gets no bundle.
        if (useBrowser) {
            WebViewUtil.openBrowser(activity, url)
        } else {
            WebViewLauncher.openWebView(activity, url, null)
        }
    }

    /**
     * according to the url
     */
    fun openBrowserWithURL(activity: Activity, url: String) {
        LogHelper.d(TAG, "openBrowserWithURL activity=$activity url=$url")
        // run only passes url in as this, so this is a direct hand-off to openBrowser.
        url.run {
            WebViewUtil.openBrowser(activity, this)
        }
    }

    /**
     *
     * @param callback receives the js callback method and the popup config
     * @param jsonParams JsonStr
     * {
    "callback": ""
     * }
     */
    fun initPopupInfo(activity: Activity?, jsonParams: String?, callback: ActivityFinishCallback) {
        LogHelper.d(TAG, "initPopupInfo activity=$activity jsonParams=$jsonParams callback=$callback")

        if (StringUtils.isEmpty(jsonParams)) return

        val json: JSONObject
        try {
            json = JSONObject(jsonParams as String)
        } catch (e: Exception) {
            LogHelper.e(TAG, "initPopupInfo Exception = $e")
            return
        }

        // A missing "callback" key yields an empty string, which is still passed to onFinished.
        val callbackMethod = json.optString("callback")

        // The popup config from PopupLauncher is sent back unchanged as the payload for the JS
        // callback.
        val callbackParams = GM99PopupManager.getDeliverPopupConfig()
        LogHelper.d(TAG, "initPopupInfo callback js params = $callbackParams")

        callback.onFinished(callbackMethod, callbackParams)
    }

    fun notifyVisit(jsonParams: String) {
        LogHelper.d(TAG, "notifyVisit jsonParams=$jsonParams")
        //记录当前浏览的url
        GM99PopupManager.onPopupVisited(jsonParams)
    }

    /**
     * facebook分享
     */
    fun fbShare(activity: Activity, jsonParams: String?, callback: ActivityFinishCallback) {
        LogHelper.d(TAG, "fbShare activity=$activity jsonParams=$jsonParams callback=$callback")

        LogHelper.i(TAG, "fbShare params = $jsonParams?")

        if (StringUtils.isEmpty(jsonParams)) return

        val params: JSONObject
        try {
            params = JSONObject(jsonParams as String)
        } catch (e: Exception) {
            LogHelper.e(TAG, "fbShare Exception = $e")
            return
        }
        // If "link" is missing, contentLink is empty; facebookShare then logs and returns without
        // notifying the callback, so the page never gets a result.
        val callbackMethod = params.optString(KEY_CALLBACK)
        val contentLink = params.optString(KEY_LINK)
        facebookShare(activity, contentLink, callbackMethod, callback)
    }

    /**
     * Adapts the share result for the page. onFailure delegates to onError, so both report result
     * "0" with the error message and an empty postId. Success reports "1" with a localized message
     * and the post id.
     */
    private class FacebookShareCallback(
        private val activity: Activity,
        private val jsPresenter: WebJsPresenter,
        private val callbackMethod: String,
        private val callback: ActivityFinishCallback
    ) : ResultCallback2<JSONObject?> {
        override fun onError(statusCode: Int, errorMsg: String) {
            jsPresenter.shareCallback2JS(activity, "0", errorMsg, "", callbackMethod, callback)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            onError(statusCode, errorMsg)
        }

        override fun onSuccess(statusCode: Int, params: JSONObject?) {
            // Null params or a missing postId both give an empty postId, so the payload always
            // carries the key.
            val postId = params?.optString(KEY_POST_ID) ?: ""
            LogHelper.i(TAG, "facebookShare onSuccess postId=$postId")

            // The success text is looked up at runtime by resource name through ResourceUtils
            // rather than by a generated R id.
            val msg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_share_success"))

            jsPresenter.shareCallback2JS(activity, "1", msg, postId, callbackMethod, callback)
        }

    }

    private fun facebookShare(activity: Activity, contentUrl: String, callbackMethod: String, callback: ActivityFinishCallback) {
        LogHelper.d(TAG, "facebookShare activity=$activity contentUrl=$contentUrl callbackMethod=$callbackMethod callback=$callback")
        LogHelper.i(TAG, "facebookShare contentUrl=$contentUrl callbackMethod=$callbackMethod")

        if (StringUtils.isEmpty(contentUrl)) {
            LogHelper.e(TAG, "facebookShare the contentUrl is empty!")
            return
        }

        // Four empty strings and false are passed alongside contentUrl. The callback object keeps
        // this presenter so it can route the outcome back through shareCallback2JS.
        SocialShareManager.shareContent(
                activity, "", "", "", "", contentUrl, false,
                FacebookShareCallback(activity, this, callbackMethod, callback)
        )
    }

    /**
     * js params
     * (code,"1","msg":"分享成功",
    "postId": "88_88")
     */
    private fun shareCallback2JS(activity: Activity, code: String, msg: String, postId: String, jsMethodName: String, callback: ActivityFinishCallback) {
        LogHelper.d(TAG, "shareCallback2JS activity=$activity code=$code msg=$msg postId=$postId jsMethodName=$jsMethodName callback=$callback")

        // The toast is shown for both success and failure, before the page is notified.
        ToastUtil.toastByData(activity, msg)

        // Example payload on success: {"result":"1","postId":"<id>","msg":"<text>"}. Note that
        // result is a string, not a number.
        val data = JSONObject().apply {
            put(KEY_RESULT, code)
            put(KEY_POST_ID, postId)
            put(KEY_MSG, msg)
        }
        callback.onFinished(jsMethodName, data.toString())
    }

    fun hideWindowWithinDays(activity: Activity?, jsonParams: String?) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=$activity jsonParams=$jsonParams")

        if (StringUtils.isEmpty(jsonParams)) return

        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(jsonParams as String)
        } catch (e: Exception) {
            LogHelper.e(TAG, "hideWindowWithinDays Exception = $e")
            return
        }
        // optInt defaults to 0, so a missing "checked" means unchecked and a missing "days" passes
        // 0 days.
        val checked = jsonObject.optInt("checked")
        val checkedDay = jsonObject.optInt("days")
        val popupIds = jsonObject.optString("popupIds")
        val popupEvent = jsonObject.optString("popupEvent")
        // Only checked == 1 counts as true; any other number is treated as unchecked.
        GM99PopupManager.hidePopupForDays(activity, checked == 1, checkedDay, popupIds, popupEvent)
    }
    fun onPopupWindowFinished(activity: Activity, webView: SDKWebView?) {
        LogHelper.d(TAG, "onPopupWindowFinished activity=$activity webView=$webView")
        // A null webView skips the notification entirely.
        webView?.run {
            GM99PopupManager.onPopupShown(activity, this)
        }
    }

    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) {
        LogHelper.d(TAG, "trackLoadTime jsonParams=$jsonParams webView=$webView")

        LogHelper.i("GM99JSMethod", "trackLoadTime params = $jsonParams")

        try {
            val paramsMap: MutableMap<String, Any?> = JSONObject(jsonParams).toMap()
            // A url supplied by the page takes priority; the web view's current URL is added only
            // when the key is absent and the view has a URL.
            if(paramsMap[KEY_URL] == null && webView != null){
                val url = webView.url
                if(url != null){
                    paramsMap[KEY_URL] = url
                }
            }
            // Any exception from parsing or tracking is caught below, so a bad string tracks
            // nothing.
            RiverDataMonitor.getInstance().trackWebLoadTime(paramsMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun changeStoreStatus(jsonParams: String){
        LogHelper.d(TAG, "changeStoreStatus jsonParams=$jsonParams")
        // The raw string is forwarded unparsed to the manager as the third-party pay result.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }

    /////////////////////////////////////////////////////////////////////////////
    // Kotlin 特有的转化
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Extension function to convert JSONObject to Map
     */
    private fun JSONObject.toMap(): MutableMap<String, Any?> {
        LogHelper.d(TAG, "toMap \$this\$toMap=$this")
        val result: MutableMap<String, Any?> = mutableMapOf()
        val keyIterator = keys() // 得到json所有key 迭代器
        while (keyIterator.hasNext()) {
            val key = keyIterator.next()
            // org.json returns JSONObject.NULL for JSON null values, so those entries hold that
            // sentinel rather than Kotlin null.
            val value = get(key)
            // The recursion also converts objects found inside arrays: {"a":[1,{"b":2}]} becomes
            // a=[1, {b=2}].
            result[key] = when (value) {
                is JSONArray -> value.toList()
                is JSONObject -> value.toMap()
                else -> value
            }
        }
        return result
    }

    /**
     * Extension function to convert JSONArray to List
     */
    private fun JSONArray.toList(): MutableList<Any?> {
        LogHelper.d(TAG, "toList \$this\$toList=$this")
        val list: MutableList<Any?> = mutableListOf()
        val length = length()
        if (length > 0) {
            // The range 1..length combined with get(i-1) visits indices 0 to length-1 in order, so
            // element order is kept.
            for (i in 1..length) {
                val value  = get(i-1)
                list += when (value) {
                    is JSONArray -> value.toList()
                    is JSONObject -> value.toMap()
                    else -> value
                }
            }
        }
        return list
    }

    companion object {
        /**
         * Used as the log tag by every method in this class; pushOpStack and trackLoadTime also
         * log under the separate tag "GM99JSMethod".
         */
        const val TAG = "GM99JSPresenter"

        const val KEY_CALLBACK = "callback"
        const val KEY_LINK = "link"

        const val KEY_RESULT = "result"
        const val KEY_MSG = "msg"
        const val KEY_POST_ID = "postId"

        const val KEY_URL = "url"
        const val KEY_LOGIN_DIR = "loginDir"
        const val KEY_APPEND_PARAMS = "appendParams"

        /**
         * Logs once, when the companion object is initialised.
         */
        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }
}
