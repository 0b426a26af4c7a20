/*
 * Reads the "riverSdk" section of a server result into floatInfo, and on init uses it to set up
 * and show a floating view through FloatViewManager. buildBundle builds the request parameters:
 * role fields when a RoleData is given, the configured product id, the fixed action
 * "get_sdk_param", and a JSON string with the device id and login account. trigger is empty, so
 * this action takes effect only through init. onResult must have stored floatInfo before init
 * shows anything.
 */
package com.lanrato.riversdk.action2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.trigger.BaseTrigger
import org.json.JSONObject

class FloatViewAction(actionName: String) : BaseTrigger(actionName) {

    private val name = "GM99FloatViewAction"
    private var roleData: RoleData? = null
    private var floatInfo: JSONObject? = null

    override fun getTag(): String = name

    override fun isReady(): Boolean = floatInfo != null

    override fun init(context: Context?) {
        floatInfo?.let {
            // When context is not an Activity, such as an application context, the current
            // activity is used instead.
            val activity = context as? Activity ?: RiverSDKApplicationProxy.getCurrentActivity()
            if (ActivityUtils.isActivityValid(activity)) {
                // The manager is set up with the application context, while the activity and the
                // role last saved by onResult or buildBundle are used for showing.
                FloatViewManager.init(activity!!.applicationContext)
                FloatViewManager.saveInfoAndShow(activity, roleData, it)
            }
        }
    }

    override fun onResult(mode: Int, data: JSONObject?, t: Any?) {
        this.roleData = t as? RoleData
        // parseResult is not overridden here, so the base version decides the value; floatInfo is
        // replaced on every call, null data included, and no triggerMode is added.
        floatInfo = parseResult("riverSdk", data)
        LogHelper.i(getTag(), "mode=$mode functionInfo:${StringUtils.toJsonString(floatInfo)}")
    }

    override fun trigger(context: Context, trigger: Trigger) {
        // FloatView Action Do Nothing
    }

    override fun buildBundle(t: Any?): Bundle {
        roleData = t as? RoleData
        // The capacity matches the ten keys written below: seven role fields plus game_id, action
        // and params.
        val params = Bundle(10)
        roleData?.run {
            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
        }
        val productId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        params.putString("game_id", productId)
        params.putString("action", "get_sdk_param")
        val extra = JSONObject()
        extra.put("device", SDKInformation.getInstance().deviceId)
        extra.put("user", UserInfoStore.getInstance().loginAccount)
        // Sent as JSON text, e.g. {"device":"...","user":"..."}, not as nested bundle entries.
        params.putString("params", extra.toString())
        return params
    }

    override fun getTriggerType(): Int = 2
}
