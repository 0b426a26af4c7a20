/*
 * Keeps the "appScore" section of a server result as review configuration and links it to
 * GameReviewManager. Once onResult has stored that section, init passes it on as the SDK review
 * config and registers a dialog listener that opens the chosen review URL in a custom web view.
 * trigger forwards a trigger's event name and value to the review manager's dialog. roleData is
 * shared state: onResult and buildBundle both overwrite it, and the listener reads it later.
 * onResult has to run before init, or init registers nothing.
 */
package com.lanrato.riversdk.action2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.trigger.BaseTrigger
import com.lanrato.riversdk.webview.WebViewLauncher
import org.json.JSONObject

class AppScoreAction(actionName: String) : BaseTrigger(actionName) {

    private val name = "GM99AppScoreAction"
    private var roleData: RoleData? = null
    private var scoreInfo: JSONObject? = null

    override fun getTag(): String = name

    /**
     * True once onResult has stored an "appScore" object, even an empty one.
     */
    override fun isReady(): Boolean = scoreInfo != null

    override fun init(context: Context?) {
        // bind app review config
        scoreInfo?.let {
            GameReviewManager.getInstance().setSDKReviewConfig(context, it)
            // bind show review url
            GameReviewManager.getInstance().setReviewDialogListener { activity, reviewUrl ->
                openReviewPage(activity, reviewUrl)
            }
        }
    }

    override fun onResult(mode: Int, data: JSONObject?, t: Any?) {
        // Replaced on every call, with null when t is not a RoleData.
        this.roleData = t as? RoleData
        // A null data leaves the earlier scoreInfo in place, while data lacking an "appScore"
        // object sets it to null.
        if (data != null) {
            scoreInfo = parseResult("appScore", data)?.also {
                // Only a non-empty config gets the mode, e.g. {"x":1} with mode 2 becomes
                // {"x":1,"triggerMode":2}, while {} stays {}.
                if (it.length() > 0) {
                    it.put("triggerMode", mode)
                }
            }
        }
        LogHelper.i(getTag(), "mode=$mode scoreInfo:${StringUtils.toJsonString(scoreInfo)}")
    }

    override fun trigger(context: Context, trigger: Trigger) {
        if (!isSupported(context)) {
            return
        }
        val activity = context as Activity
        val eventName = trigger.eventName
        val eventValue = trigger.eventValue
        GameReviewManager.getInstance().tcaShowReviewDialog(activity, eventName, eventValue)
    }

    /**
     * roleId comes from whichever of onResult or buildBundle ran last, and is null when neither
     * received a RoleData.
     */
    private fun openReviewPage(activity: Activity, reviewUrl: String?) {
        val webType = WebViewUtil.WebType.CUSTOM
        val params = Bundle()
        params.putString("url", reviewUrl)
        params.putString("roleId", roleData?.roleId)
        // open webview
        WebViewLauncher.openSessionWebView(activity, webType, params)
    }

    override fun buildBundle(t: Any?): Bundle {
        roleData = t as? RoleData
        // Role fields go straight into the bundle that sdkReviewConfigParams returns; with no
        // RoleData it comes back as received.
        val params = GameReviewManager.getInstance().sdkReviewConfigParams
        roleData?.run {
            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
        }
        return params
    }

    /**
     * optJSONObject yields null when the key is absent or its value is not a JSON object.
     */
    override fun parseResult(key: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(key)
    }

    override fun isRepeatable(): Boolean = false

    override fun getTriggerType(): Int = 2
}
