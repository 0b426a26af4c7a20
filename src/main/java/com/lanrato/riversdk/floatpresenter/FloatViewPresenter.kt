/*
 * Handles taps on floating-menu items and makes the server calls behind them. onMenuClick first
 * needs a logged-in user and role data from FloatViewManager. It then clears the item's red point,
 * records the click, and acts on FUNCTION_TYPE: a Facebook share, a Facebook role submission, or a
 * page opened in the external browser or the in-app web view according to FUNCTION_OPEN. Red-point
 * clearing, click statistics and the menu request run as fire-and-forget coroutines on
 * GlobalScope, so their results reach only logs or callbacks on a background thread. The floating
 * view is hidden while an in-app page is shown and shown again when the page closes.
 */
package com.lanrato.riversdk.floatpresenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonHolder
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.RequestServerApi
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.gm99.floatview.view.FloatView
import com.lanrato.riversdk.logindao.LoginPrefDao
import com.lanrato.riversdk.webview.WebViewLauncher
import com.lanrato.riversdk.socialshare.SocialShareManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * ClassName: FloatViewPresenter
 */
class FloatViewPresenter : BasePresenter() {

    /**
     * onMenuClick matches FB_SHARE, FB_SOCIAL and USER_CENTER against FUNCTION_TYPE, and matches
     * WEBVIEW and BROWSER against FUNCTION_OPEN.
     */
    companion object {

        const val TAG = "FloatViewPresenter"

        /**
         * Facebook分享的打开方式里的FB_SHARE
         */
        const val FB_SHARE = "fb_share"

        /**
         * Facebook SDK的打开方式

        //	 FUNCTION_OPEN 打开方式[browser 外部浏览器; webview 内部浏览器]
        //	 FUNCTION_TYPE 功能类型[fb_share:Facebook分享; fb_social:Facebook SDK;]
         */
        const val FB_SOCIAL = "fb_social"

        /**
         * 用户中心的打开方式里的USER_CENTER
         */
        const val USER_CENTER = "user_center"

        const val WEBVIEW = "webview"

        const val BROWSER = "browser"

        const val OPEN_WINDOW = "open_window"


        const val HIDE_WINDOW = "hide_window"

        const val HIDE_FLOAT_TEXT = "隐藏浮层"

        const val SHOW_FLOAT_TEXT = "打开浮层"

        /**
         * trimMenuItems uses this cap: longer lists are cut down to their first five items.
         */
        const val MAX_MENU_ITEMS = 5

        const val GET_SDK_PARAM = "get_sdk_param"

        /**
         * setUnreadState sends this as the action value.
         */
        const val CLEAR_RED_POINT = "clear_red_point"
    }

    /**
     * Returns false only when the user is not logged in or no role is chosen, after showing a
     * toast. Once both checks pass it returns true, even when FUNCTION_OPEN matches neither
     * browser nor webview and nothing is opened.
     */
    override fun onMenuClick(activity: Activity, view: FloatView, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo): Boolean {
        LogHelper.i(TAG, "onClick functionInfo=" + StringUtils.toJson(menuFunctionInfo))
        // 判断是否有游戏登陆信息，根据该数据进行下一步操作
        if (!UserInfoStore.instance.isLoggedIn) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info")
            return false
        }

        // 取角色数据
        val roleData = FloatViewManager.roleData
        if (roleData == null) {
            ToastUtil.toastByResName(activity, "a1_toast_choose_role_info")
            // 数据中未获取到角色信息弹框提示
            return false
        }

        // Both steps run before the type dispatch, so every item type gets its red point cleared
        // and its click tracked, including items whose open mode is unknown.
        clearRedPoint(activity, functionInfo, menuFunctionInfo)
        trackMenuClick(activity, menuFunctionInfo)

        // 功能类型 1、三方分享     2、社交平台设置
        val functionType = menuFunctionInfo.FUNCTION_TYPE
        if (FB_SHARE == functionType) {
            shareToFacebook(activity, roleData, menuFunctionInfo.FORWARD_LINK)
        } else if (FB_SOCIAL == functionType) {
            // This branch hides the floating view and nothing here shows it again.
            view.hide()
            // Facebook SDK提交角色信息
            submitRoleInfo(activity, roleData)
        } else {
            if (USER_CENTER == menuFunctionInfo.FUNCTION_TYPE) {
                RiverDataMonitor.getInstance().trackUserCenter("open")
            }
            // The bundle carries the target URL plus the role fields, and the same bundle goes to
            // whichever launcher is chosen.
            val urlBundle = Bundle(8)
            urlBundle.putString("url", menuFunctionInfo.FORWARD_LINK)
            urlBundle.putString("roleId", roleData.roleId)
            urlBundle.putString("roleName", roleData.roleName)
            urlBundle.putString("roleLevel", roleData.roleLevel)
            urlBundle.putString("serverId", roleData.serverId)
            if (BROWSER == menuFunctionInfo.FUNCTION_OPEN) {
                openBrowser(activity, urlBundle)
            } else if (WEBVIEW == menuFunctionInfo.FUNCTION_OPEN) {
                // The callback captures this click's view: it hides the floating view while the
                // page is up and shows it again when the page is dismissed.
                openWebView(activity, urlBundle, object : ShowViewCallback() {
                    override fun onViewShow() {
                        view.hide()
                    }

                    override fun onViewDismiss() {
                        view.show()
                    }
                })
            }
        }

        return true
    }

    /**
     * 默认处理方案：清除当前菜单项的小红点，后台告知游戏业务已处理
     */
    private fun clearRedPoint(activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo?) {
        // Only an item flagged "1" is touched; any other value, or a null item, leaves both local
        // state and the server untouched. The flag is changed on the passed item before
        // functionInfo is saved, so the saved copy shows the change only if this item is one of
        // functionInfo's entries.
        if (null != menuFunctionInfo && "1" == menuFunctionInfo.HAS_RED_POINT) {
            // 清除当前菜单项的小红点
            menuFunctionInfo.HAS_RED_POINT = "0"
            // 上传状态变更，配置号
            setUnreadState(activity, menuFunctionInfo.FUNCTION_CONFIG_ID)
            refreshFunctionInfo(activity, functionInfo)
        }
    }

    /**
     * Persists the whole function info object, not just the changed item.
     */
    private fun refreshFunctionInfo(activity: Activity, functionInfo: FunctionInfo) {
        // 存储当前菜单项到本地
        LoginPrefDao.setFloatViewFunInfo(activity, functionInfo)
    }

    @Deprecated("")
    private fun trimMenuItems(functionInfo: FunctionInfo?) {
        if (null != functionInfo) {
            val menuFunctionInfoList = functionInfo.function_lists
            if (menuFunctionInfoList != null && menuFunctionInfoList.size > MAX_MENU_ITEMS) {

                // Removes the tail in place through the sublist view. For example, a list of 8
                // items loses indices 5 to 7 and keeps 5.
                menuFunctionInfoList.subList(MAX_MENU_ITEMS, menuFunctionInfoList.size).clear()
            }
        }
    }

    // =================================添加打点相关方法======================================
    /**
     * 点击游戏功能菜单时增加打点
     */
    private fun trackMenuClick(activity: Activity, menuFunctionInfo: MenuFunctionInfo) {
        val functionName = menuFunctionInfo.FUNCTION_NAME
        val functionType = menuFunctionInfo.FUNCTION_TYPE
        // ext "1" marks a plain click; statisticClick skips the report if FUNCTION_TYPE is empty.
        statisticClick(activity, "1", functionName, functionType)
        // A second, separate event goes to RiverDataMonitor, with the function type stored under
        // the key button.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",
                "floatview",
                mutableMapOf("button" to menuFunctionInfo.FUNCTION_TYPE))
    }

    // =================================Facebook分享相关方法======================================
    /**
     * 分享内容到Facebook
     */
    private fun shareToFacebook(activity: Activity, roleData: RoleData, contentUrl: String?) {
        // 分享弹出界面
        statisticClick(activity, "3", "", "1")
        // A share-popup report (ext "3", type "1") is sent just before this call, and a second
        // report with type "2" is sent only on success; failures and errors are only logged.
        SocialShareManager.shareContent(activity, roleData.roleId, roleData.roleName,
                roleData.roleLevel, roleData.serverId, contentUrl, true,
                object : ResultCallback2<JSONObject?> {
            override fun onSuccess(statusCode: Int, result: JSONObject?) {
                LogHelper.i(TAG, "getShareReward onSuccess code=" + statusCode + " result=" + StringUtils.toJson(result))
                // 点击分享
                statisticClick(activity, "3", "", "2")
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg)
            }

            override fun onError(code: Int, msg: String) {
                LogHelper.e(TAG, "getShareReward onError code=$code msg=$msg")
            }
        })
    }

    /**
     * 根据功能名从浮层数据源获取功能对象
     */
    private fun findMenuFunction(functionInfo: FunctionInfo?, functionName: String): MenuFunctionInfo? {
        // An empty name returns null straight away; a null functionInfo or function_lists also
        // gives null through the safe calls.
        if (StringUtils.isEmpty(functionName)) {
            return null
        }
        return functionInfo?.function_lists?.first { it.FUNCTION_NAME == functionName }
    }

    // =================================内部浏览器相关方法======================================
    /**
     * 打开网页外部浏览器
     *
     * @param bundle	用于存放Url打开信息
     */
    fun openBrowser(activity: Activity, bundle: Bundle?) {
        LogHelper.i(TAG, "openBrowser")
        // Opens the page outside the app, tagged with the floating-menu web type. No show/dismiss
        // callback is registered, so the floating view is left as it is.
        WebViewLauncher.openInBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
    }

    /**
     * 打开悬浮菜单中的webview
     */
    fun openWebView(activity: Activity, bundle: Bundle?, callback: ShowViewCallback) {
        // The callback is registered under the WEBVIEW type before the page is launched.
        SDKCallbackInstance.instance.register(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
        WebViewLauncher.openSessionUrlWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle)
    }

    // =================================Facebook SDK提交角色信息到Facebook后台相关方法======================================
    /**
     * 通过Facebook SDK 上传角色信息
     */
    private fun submitRoleInfo(activity: Activity, roleData: RoleData) {
        SocialShareManager.openFacebookShare(activity, roleData.roleId, roleData.roleName,
                roleData.roleLevel, roleData.serverId)
    }

    private fun setUnreadState(activity: Activity, configId: String) {
        LogHelper.i(TAG, "setUnreadState configId=" + configId)
        // An empty config id means no request is made at all. Otherwise the server gets action
        // clear_red_point, the product id as game_id, and a JSON params string holding device,
        // user and config_id.
        if (StringUtils.isNotEmpty(configId)) {
            val requestBundle = Bundle(4)
            requestBundle.putString("game_id", SDKInformation.instance.configMap.getStringData("PRODUCTID"))
            val params = JSONObject()
            params.put("device", SDKInformation.instance.deviceId)
            params.put("user", UserInfoStore.instance.loginAccount)
            params.put("config_id", configId)

            requestBundle.putString("params", params.toString())
            requestBundle.putString("action", CLEAR_RED_POINT)

            // Runs on GlobalScope's default dispatcher and is not awaited; the caller has already
            // cleared the local flag. A null response, a result other than 1, or a thrown error is
            // only logged.
            GlobalScope.launch {
                try {
                    val riverSdkExecuteUrl = ServerUrls.instance.riverSdkExecuteUrl
                    val response = RequestServerApi.getRequestServer(riverSdkExecuteUrl, RequestEntity.obtain(requestBundle))
                    if (null == response) return@launch
                    val result = response.optInt("result")
                    if (result == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId=$configId] callbackSuccess!")
                    } else {
                        val msg = response.optString("msg")
                        val code = response.optInt("code")

                        LogHelper.w(TAG, "setUnreadState[configId=$configId] fail! msg=$msg code=$code")
                    }
                } catch (e: Throwable) {
                    LogHelper.e(TAG, "setUnreadState[configId = $configId] callbackError! msg = ${e.message}")
                }
            }
        }
    }

    // =================================其他业务处理方法======================================

    /**
     * 点击按钮的打点
     *
     * @param ext
     * 1：点击 2：拉取协议 3：分享点击
     */
    fun statisticClick(activity: Activity, ext: String, functionName: String, functionType: String) {
        LogHelper.i(TAG, "statisticClick ext=$ext function_name=$functionName functionType=$functionType")
        // An empty functionType suppresses the report entirely, whatever ext and functionName
        // hold.
        if (StringUtils.isNotEmpty(functionType)) {
            reportStatistic(activity, ext, functionName, functionType)
        }
    }

    @Deprecated("")
    @Throws(JSONException::class)
    fun getFunsList(context: Context, callback: ResultCallback2<FunctionInfo>) {
        // Uses whatever role FloatViewManager holds at call time; with no role,
        // requestFunctionList sends nothing.
        requestFunctionList(context, FloatViewManager.roleData, object : ResultCallback2<JSONObject> {
            override fun onSuccess(statusCode: Int, result: JSONObject?) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode=" + statusCode + " result=" + StringUtils.toJson(result))
                // A null data object ends here without reaching the caller's callback.
                if (null != result) {
                    try {
                        // The parsed menu is trimmed to MAX_MENU_ITEMS before sdk_url and the menu
                        // are saved, so data stored by this path holds at most five items.
                        val functionInfo = GsonHolder.gson.fromJson<FunctionInfo>(result.toString(), FunctionInfo::class.java!!)
                        trimMenuItems(functionInfo)

                        LoginPrefDao.setFloatViewUrl(context, functionInfo.sdk_url)
                        // 存储当前菜单项到本地
                        LoginPrefDao.setFloatViewFunInfo(context, functionInfo)

                        callback.onSuccess(1, functionInfo)
                    } catch (e: Exception) {
                        // Parse or storage exceptions are passed on as onError with code 0.
                        callback.onError(0, e.localizedMessage)
                    }

                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = $statusCode error msg = $errorMsg")
                callback.onFailure(statusCode, errorMsg)
            }

            override fun onError(code: Int, msg: String) {
                LogHelper.e(TAG, "getFunsList onError code=$code msg = $msg")
                callback.onError(code, msg)
            }
        })

    }

    fun hasRedPoint(functionInfo: FunctionInfo?): Boolean {
        // True when at least one item is flagged "1". A null info or null list gives a size of 0
        // and so returns false.
        val menuFunctionInfos = functionInfo?.function_lists?.filter { "1" == it.HAS_RED_POINT }
        val size = menuFunctionInfos?.size ?: 0
        return size > 0
    }

    override fun setCloseState(closeState: Boolean) {
        // Delegates to FloatViewManager; this presenter keeps no close state of its own.
        FloatViewManager.setCloseUntilNextOpen(closeState)
    }

    fun onFunctionInfoChanged(activity: Activity, functionInfo: FunctionInfo): Boolean {
        // Always returns false and ignores both arguments.
        return false
    }

    /**
     * @param ext 1：点击 2：拉取协议 3：分享点击
     */
    fun reportStatistic(context: Context, ext: String?, functionName: String?, functionType: String?) {
        // Builds a click record with the fixed id "10", the product id, the login account, ext,
        // and the type and name as e1 and e2. It posts the record to collectDataUrl in the
        // background, and the outcome is only logged.
        val requestBundle = Bundle(8)
        requestBundle.putString("gid", SDKInformation.instance.configMap.getStringData("PRODUCTID"))
        requestBundle.putString("la", UserInfoStore.instance.loginAccount)
        //点击的打点：10
        requestBundle.putString("id", "10")
        requestBundle.putString("ext", ext)
        requestBundle.putString("e1", functionType)
        requestBundle.putString("e2", functionName)

        GlobalScope.launch {
            try {
                val url = ServerUrls.instance.collectDataUrl
                val response = RequestServerApi.getRequestServer(url, RequestEntity.obtain(requestBundle))
                if (null == response) return@launch
                val result = response.optInt("result")
                if (result == 1) {
                    LogHelper.i(TAG, "floatView reportClick callbackSuccess!")
                } else {
                    LogHelper.w(TAG, "floatView reportClick fail! msg = ${response.optString("msg")}")
                }
            } catch (e: Throwable) {
                LogHelper.e(TAG, "floatView reportClick callbackError! msg = ${e.message}")
            }

        }
    }

    @Deprecated("")
    @Throws(JSONException::class)
    private fun requestFunctionList(context: Context, roleData: RoleData?, callback: ResultCallback2<JSONObject>) {
        // Without role data nothing is sent and no callback is called.
        if (roleData == null) return
        val requestBundle = Bundle(8)
        val params = JSONObject()

        params.put("device", SDKInformation.instance.deviceId)
        params.put("user", UserInfoStore.instance.loginAccount)

        // User identity goes inside the JSON params string, while the role fields travel as
        // separate bundle entries.
        requestBundle.putString("params", params.toString())
        requestBundle.putString("roleId", roleData.roleId)
        requestBundle.putString("roleLevel", roleData.roleLevel)
        requestBundle.putString("serverId", roleData.serverId)
        requestBundle.putString("roleName", roleData.roleName)

        GlobalScope.launch {
            try {
                val url = ServerUrls.instance.riverSdkExecuteUrl
                val entity = RequestEntity.obtain(requestBundle)
                val response = RequestServerApi.getRequestServer(url, entity)

                if (null == response) return@launch
                val result = response.optInt("result")
                // A result of 1 passes the data object to onSuccess, and optJSONObject makes that
                // null if the key is absent. Any other result passes the server's code and msg to
                // onFailure, and a throw maps to onError with code 10001. All three callbacks run
                // on the background coroutine.
                if (result == 1) {
                    LogHelper.i(TAG, "getFunctionList callbackSuccess!")
                    callback.onSuccess(1,
                            response.optJSONObject("data"))
                } else {
                    val msg = response.optString("msg")
                    val code = response.optInt("code")
                    LogHelper.w(TAG, "getFunctionList fail! msg = $msg")
                    callback.onFailure(code, msg)
                }
            } catch (e: Throwable) {
                LogHelper.e(TAG, "getFunctionList callbackError! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }
}
