/*
 * Passes the "appScore" section of the service data to GameReviewManager and shows its review
 * dialog as a web page inside the SDK. execute reuses the section cached by initConfig, or parses
 * its own data when nothing is cached. It then sets the review config and a listener: when the
 * manager reports an Activity and a URL, the listener opens a custom session web view with that
 * URL and the role's id. params exposes the manager's review config parameters.
 */
package com.lanrato.riversdk.score

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.service.BaseService
import com.lanrato.riversdk.webview.WebViewLauncher
import org.json.JSONObject

class ScoreBusinessService : BaseService<RoleData?>() {

    private var config: JSONObject? = null

    override val priority: Int
        get() = 2
    override val name: String
        get() = TAG

    override fun initConfig(data: JSONObject?): Boolean {
        if (data == null) {
            return false
        }
        config = parseData(data)
        return config != null
    }

    override fun execute(context: Context?, data: JSONObject, roleData: RoleData?) {
        if (config == null) {
            config = parseData(data)
        }
        // The context is passed as given, even when it is null or not an Activity.
        GameReviewManager.getInstance().setSDKReviewConfig(context, config)
        // The listener captures the roleData of this execute call, so the page later gets that
        // role's id.
        GameReviewManager.getInstance().setReviewDialogListener { activity, url -> showReviewPage(roleData, activity, url) }
    }

    override val params: Bundle
        get() = GameReviewManager.getInstance().sdkReviewConfigParams

    private fun parseData(data: JSONObject): JSONObject? {
        var config: JSONObject? = null
        try {
            config = parseJson("appScore", data)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parse jsonData error!!")
        }
        return config
    }

    companion object {

        private const val TAG = "ScoreBusinessService"
        private fun showReviewPage(
            roleData: RoleData?,
            activity: Activity,
            url: String?
        ) {
            val type = WebViewUtil.WebType.CUSTOM
            val bundle = Bundle()
            bundle.putString("url", url)
            // When roleData is null, the roleId entry is stored as null.
            bundle.putString("roleId", roleData?.roleId)
            WebViewLauncher.openSessionWebView(activity, type, bundle)
        }
    }
}
