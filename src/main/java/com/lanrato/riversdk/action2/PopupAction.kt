/*
 * Keeps the "sdkPopup" section of a server result as popup configuration for PopupLauncher. init
 * hands that config, with the current activity, to the launcher. trigger asks the launcher to show
 * a popup for the trigger's action id, event name and value. buildBundle writes role fields into
 * the launcher's common parameters. Both onResult and buildBundle overwrite the shared roleData.
 */
package com.lanrato.riversdk.action2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.popup.PopupLauncher
import com.lanrato.riversdk.trigger.BaseTrigger
import org.json.JSONObject

class PopupAction(actionName: String) : BaseTrigger(actionName) {

    private val name = "GM99PopupAction"
    private var roleData: RoleData? = null
    private var popupInfo: JSONObject? = null

    override fun getTag(): String = name

    override fun isReady(): Boolean = popupInfo != null

    override fun init(context: Context?) {
        // bind trigger popup config
        PopupLauncher.setPopupConfig(RiverSDKApplicationProxy.getCurrentActivity(), popupInfo)
    }

    override fun onResult(mode: Int, data: JSONObject?, t: Any?) {
        this.roleData = t as? RoleData
        // A null data keeps the earlier popupInfo; data lacking an "sdkPopup" object sets it to
        // null.
        if (data != null) {
            popupInfo = parseResult("sdkPopup", data)?.also {
                // Only non-empty configs get the mode, e.g. {"id":1} with mode 1 becomes
                // {"id":1,"triggerMode":1}.
                if (it.length() > 0) {
                    it.put("triggerMode", mode)
                }
            }
        }
        LogHelper.i(getTag(), "mode=$mode popInfo:${StringUtils.toJsonString(popupInfo)}")
    }

    override fun trigger(context: Context, trigger: Trigger) {
        if (!isSupported(context)) {
            return
        }
        val activity = context as Activity
        // The numeric id is passed as text, so 42 becomes "42".
        val actionId = trigger.tcaActionId.toString()
        val eventName = trigger.eventName
        val eventValue = trigger.eventValue
        PopupLauncher.showPopupByTca(activity, actionId, eventName, eventValue)
    }

    /**
     * Role fields are written into the bundle PopupLauncher exposes. With no RoleData it is
     * returned without them, and the role set by onResult is replaced.
     */
    override fun buildBundle(t: Any?): Bundle {
        roleData = t as? RoleData
        val params: Bundle = PopupLauncher.commonParams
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
     * Null when the key is absent or its value is not a JSON object.
     */
    override fun parseResult(key: String, data: JSONObject?): JSONObject? {
        return data?.optJSONObject(key)
    }

    override fun getTriggerType(): Int = 2
}
