/*
 * Fetches the floating-view configuration for this service and passes it, with the current role,
 * to FloatViewManager. Parameters come from the base class's buildParams under the "riverSdk" key.
 * The first non-null result is cached, so hasValidParams and start share one value.
 * createHeaderBundle and createSdkParams fill bundles from the PRODUCTID config entry, the device
 * id and the stored role and account fields.
 */
package com.lanrato.riversdk.floatview

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.service.BaseService
import org.json.JSONException
import org.json.JSONObject

class FloatBusinessService : BaseService<RoleData>() {

    /**
     * Holds the first non-null buildParams result and is never reset in this class. A null result
     * is not kept, so the next loadParams call tries again.
     */
    private var cachedParams: JSONObject? = null

    override fun start(context: Context, data: JSONObject, roleData: RoleData?) {
        // A context that is not an Activity ends start quietly, because saveInfoAndShow needs an
        // Activity.
        val activity = context as? Activity ?: return
        // init runs before saveInfoAndShow so the manager has read its show flag and saved
        // function info first. This way showForActivity can go straight to showing instead of
        // stopping to initialize.
        FloatViewManager.init(activity.applicationContext)
        FloatViewManager.saveInfoAndShow(activity, roleData, loadParams(data))
    }

    /**
     * Besides validating, this fills cachedParams, so a later start reuses the same object.
     */
    override fun hasValidParams(data: JSONObject?): Boolean =
        data != null && loadParams(data) != null

    private fun loadParams(data: JSONObject): JSONObject? =
        cachedParams ?: buildParams("riverSdk", data).also { cachedParams = it }

    override fun getName(): String = "FloatVBusinessService"

    override fun getPriority(): Int = 2

    override fun isEnabled(): Boolean = true

    override fun createHeaderBundle(): Bundle = Bundle(4).apply {
        // The header carries only the game id, taken from the PRODUCTID config entry.
        putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
    }

    @Throws(JSONException::class)
    override fun createSdkParams(): Bundle = Bundle(8).apply {
        putString("game_id", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        putString("action", "get_sdk_param")
        putString("roleId", UserInfoStore.getInstance().roleId)
        putString("roleLevel", UserInfoStore.getInstance().roleLevel)
        putString("serverId", UserInfoStore.getInstance().serverId)
        putString("roleName", UserInfoStore.getInstance().roleName)
        // The nested "params" value is sent as a JSON string holding the device id and login
        // account.
        putString("params", JSONObject().apply {
            put("device", SDKInformation.getInstance().deviceId)
            put("user", UserInfoStore.getInstance().loginAccount)
        }.toString())
    }

    companion object {
        private const val TAG = "FloatVBusinessService"
    }
}
