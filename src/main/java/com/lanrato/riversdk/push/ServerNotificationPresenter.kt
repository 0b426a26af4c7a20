/*
 * Runs the server requests and screen actions that PushNotificationManager hands off. The two
 * network methods build their parameters on the calling thread, then post them from a GlobalScope
 * coroutine. A JSON result of 1 means success; any other value goes to onError with code 0, and a
 * thrown error gives 10001. The other methods show the permission dialog, open a
 * NOTIFICATION_FUNCTION web view, or start SocialShareManager share flows. The class keeps no
 * state between calls.
 */
package com.lanrato.riversdk.push

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.net.RequestServerApi
import com.lanrato.riversdk.core.util.NotificationPermissionUtils
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.webview.WebViewLauncher
import com.lanrato.riversdk.socialshare.SocialShareManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 推送通知相关的服务端请求与页面跳转 Presenter。
 */
class ServerNotificationPresenter {

    companion object {
        private const val TAG = "ServerNotificationPresenter"
    }

    /** 上传 Token 到服务端 */
    fun uploadTokenToServer(
        context: Context,
        firebaseToken: String,
        projectId: String,
        callback: ResultCallback2<String>?
    ) {
        LogHelper.i(TAG, "uploadTokenToServer")
        // Game, account and user id are read now, before the coroutine starts. So they reflect the
        // account at call time, not when the request is sent.
        val params = Bundle(8)
        params.putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        params.putString("loginAccount", UserInfoStore.getInstance().loginAccount)
        params.putString("userId", UserInfoStore.getInstance().userId)
        params.putString("firebaseToken", firebaseToken)
        params.putString("firebaseProjectId", projectId)
        // Sends "1" or "0" for whether notifications are currently enabled, checked through the
        // application context.
        params.putString("isPushSettingOpened",
            if (NotificationPermissionUtils.isNotificationEnabled(context.applicationContext)) "1" else "0"
        )

        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default. Callbacks are
        // therefore invoked off the main thread and are tied to no lifecycle.
        GlobalScope.launch {
            try {
                val url = ServerUrls.collectTokenUrl
                val entity = RequestEntity.obtain(params)
                // A null response ends the request and goes to onError with code 10001.
                val result = RequestServerApi.postRequestServer(url, entity) ?: run {
                    callback?.onError(10001, "request failed")
                    return@launch
                }
                // optInt gives 0 when "result" is missing, so such a response counts as a failure.
                // For example, {"msg":"ok"} leads to onError(0, "ok").
                val resCode = result.optInt("result")
                val msg = result.optString("msg")
                if (resCode == 1) {
                    callback?.onSuccess(1, msg)
                } else {
                    callback?.onError(0, msg)
                }
            } catch (e: Throwable) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :${e.message}")
                callback?.onError(10001, e.message)
            }
        }
    }

    /** 通知弹窗授权对话框 */
    fun showPermissionDialog(activity: Activity) {
        val dialogParams = NoticePermissionDialog.NoticePermissionParams()
        dialogParams.title = activity.getString(
            ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_title")
        )
        dialogParams.content = activity.getString(
            ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_content")
        )
        dialogParams.confirmText = activity.getString(
            ResourceUtils.getStringId(activity, "a1_sdk_notice_permission_dialog_btn_text")
        )
        // Confirm sends the user to the system notification settings. Cancel does nothing.
        dialogParams.listener = object : ConfirmCallback() {
            override fun onConfirm() {
                NotificationPermissionUtils.openNotificationSettings(activity)
            }
            override fun onCancel() {}
        }
        NoticePermissionDialog(activity, dialogParams).show()
    }

    /** FB 分享 */
    fun shareRoleContent(activity: Activity, roleData: RoleData, contentUrl: String?) {
        // The true flag and the callback are passed as they stand. All three callback methods are
        // empty, so the share result is dropped.
        SocialShareManager.shareContent(
            activity,
            roleData.roleId, roleData.roleName, roleData.roleLevel, roleData.serverId,
            contentUrl, true, object : ResultCallback2<JSONObject?> {
                override fun onFailure(statusCode: Int, errorMsg: String?) {}
                override fun onError(statusCode: Int, errorMsg: String?) {}
                override fun onSuccess(statusCode: Int, t: JSONObject?) {}
            }
        )
    }

    /** FB 社交功能 */
    fun shareRoleInfo(activity: Activity, roleData: RoleData) {
        SocialShareManager.openFacebookShare(
            activity, roleData.roleId, roleData.roleName, roleData.roleLevel, roleData.serverId
        )
    }

    /** 上报通知点击 */
    fun reportNotificationClick(context: Context, sendId: String, callback: ResultCallback2<String>?) {
        LogHelper.i(TAG, "statisticNotificationClick")
        // SEND_ID is the only parameter, with no user or role fields.
        val params: MutableMap<String, Any?> = mutableMapOf("SEND_ID" to sendId)

        GlobalScope.launch {
            try {
                val url = ServerUrls.openTimesUrl
                val entity = RequestEntity.obtain(params)
                // A null response returns without a callback.
                // The caller in PushNotificationManager passes null anyway.
                val result = RequestServerApi.postRequestServer(url, entity) ?: return@launch
                val resCode = result.optInt("result")
                val msg = result.optString("msg")
                // Result handling is the same as in uploadTokenToServer: 1 is success, and any
                // other or missing code goes to onError with 0.
                if (resCode == 1) {
                    callback?.onSuccess(1, msg)
                } else {
                    callback?.onError(0, msg)
                }
            } catch (e: Throwable) {
                LogHelper.e(TAG, "statisticNotificationClick error :${e.message}")
                callback?.onError(10001, e.message)
            }
        }
    }

    /** 打开通知推送页面 */
    fun openNotificationPage(activity: Activity, extra: Bundle) {
        // This method and openNotificationWebView make the identical call. So the browser and
        // webview branches in PushNotificationManager end in the same launcher call with the same
        // type.
        WebViewLauncher.openUrlWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
    }

    /** WebView 打开通知推送页面 */
    fun openNotificationWebView(activity: Activity, extra: Bundle) {
        WebViewLauncher.openUrlWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
    }
}
