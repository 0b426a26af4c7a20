/*
 * Connects push events to one shared ServerNotificationPresenter. On login it uploads the
 * Base64-encoded Firebase token, but only if it differs from the one conditionStore returns.
 * reportBundle turns a notification bundle into role-tagged parameters and picks a web view, a
 * page or a share action. Clicked send ids are queued and tracked at once. onContextReady later
 * reports them, and handleSendId calls it itself if the user is already logged in.
 */
package com.lanrato.riversdk.push

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.Base64Decoder
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.firebase.FirebaseResultCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.floatwindow.FloatWindowHandler

/**
 * 推送通知的 FloatWindowHandler 实现，委托给 ServerNotificationPresenter
 */
object PushNotificationManager : FloatWindowHandler() {

    /**
     * Click ids waiting to be reported, in arrival order. handleSendId adds to it and
     * onContextReady empties it.
     */
    private val pendingSendIds = mutableListOf<String>()
    private val presenter = ServerNotificationPresenter()

    override fun showDialog(activity: Activity) {
        presenter.showPermissionDialog(activity)
    }

    override fun onLogin(activity: Activity) {
        val appContext = activity.applicationContext
        FirebaseWrapper.getInstance().getInstanceId(appContext, object : FirebaseResultCallback<String> {
            override fun onSuccess(result: String) {
                val encodeToken = Base64Decoder.encode(result.toByteArray())
                // The Base64 form is what gets compared, and an equal value skips the upload
                // entirely.
                if (conditionStore.getFcmToken(appContext) != encodeToken) {
                    // The sender id string resource is sent as the project id. With a null
                    // callback, the upload's outcome is never seen here.
                    val projectId = appContext.getString(
                        ResourceUtils.getStringId(appContext, "gcm_defaultSenderId")
                    )
                    presenter.uploadTokenToServer(appContext, encodeToken, projectId, null)
                }
            }

            override fun onFailed(code: Int, msg: String) {
                LogHelper.d("FirebaseManager", msg)
            }
        })
    }

    override fun reportBundle(activity: Activity, bundle: Bundle) {
        val functionType = bundle.getString("FUNCTION_TYPE")
        val openType = bundle.getString("FUNCTION_OPEN")
        val forwardUrl = bundle.getString("FORWARD_LINK")
        val jumpUrl = bundle.getString("JUMP_URL")

        // The url starts as FORWARD_LINK. Only the first branch below replaces it with JUMP_URL.
        val params = Bundle(8)
        params.putString("roleId", roleData.roleId)
        params.putString("roleName", roleData.roleName)
        params.putString("roleLevel", roleData.roleLevel)
        params.putString("serverId", roleData.serverId)
        params.putString("url", forwardUrl)

        // A non-empty FUNCTION_TYPE with a valid JUMP_URL beats every other key. For example,
        // fb_share plus a valid JUMP_URL opens the web view instead of sharing. Otherwise the
        // checks run in order: a share type is chosen before FUNCTION_OPEN is read, and a bundle
        // that matches none does nothing.
        if (StringUtils.isNotEmpty(functionType) && StringUtils.isValidUrl(jumpUrl)) {
            params.putString("url", jumpUrl)
            presenter.openNotificationWebView(activity, params)
        } else {
            when {
                functionType == "fb_share" -> presenter.shareRoleContent(activity, roleData, forwardUrl)
                functionType == "fb_social" -> presenter.shareRoleInfo(activity, roleData)
                openType == "browser" -> presenter.openNotificationPage(activity, params)
                openType == "webview" -> presenter.openNotificationWebView(activity, params)
            }
        }
    }

    override fun handleSendId(context: Context, sendId: String) {
        LogHelper.d("GM99FirebaseManager", "onNotificationClick context=$context sendId=$sendId")
        // The click is queued and tracked every time. It is sent to the server right away only
        // when logged in; otherwise it waits for a later onContextReady. Duplicate ids are
        // kept and reported once each.
        pendingSendIds.add(sendId)

        val dataMap = mutableMapOf<String, Any>("sendId" to sendId)
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", dataMap)

        if (UserInfoStore.getInstance().isLoggedIn) {
            onContextReady(context)
        }
    }

    override fun onContextReady(context: Context) {
        // Each id is removed as soon as its request is launched, so it leaves the list whether or
        // not the server call later succeeds.
        val iterator = pendingSendIds.iterator()
        while (iterator.hasNext()) {
            val messageId = iterator.next()
            presenter.reportNotificationClick(context, messageId, null)
            iterator.remove()
        }
    }
}
