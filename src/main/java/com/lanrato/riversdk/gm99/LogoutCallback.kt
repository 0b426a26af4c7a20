/*
 * Turns the login manager's logout outcome into the game's SDKCallback result. Success fires
 * lifecycle callbacks, then the game callback, then a LOGOUT event. Both error kinds go to the
 * API's errorCallback.
 */
package com.lanrato.riversdk.gm99

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SdkEvent
import com.lanrato.riversdk.eventbus.EventBus2

class LogoutCallback internal constructor(
    private val callback: SDKCallback,
    private val api: GM99SDKApi
) : ResultCallback2<Map<String, String>> {

    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        LogHelper.i("GM99SDKApi", "sqSDKLogout success!")
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(3)
        // The game callback runs before the LOGOUT event is posted, so event-bus subscribers see
        // the logout after the game does.
        callback.onResult(statusCode, params)
        EventBus2.post(
            EventMessage(
                "LOGOUT",
                SdkEvent(statusCode, "success", params)
            )
        )
    }

    override fun onError(statusCode: Int, msg: String) {
        LogHelper.e("GM99SDKApi", "sqSDKLogout net error! msg=$msg")
        api.errorCallback(statusCode, msg, callback)
    }

    /**
     * Handled like onError. Only the log level and wording differ.
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        LogHelper.w("GM99SDKApi", "sqSDKLogout fail! msg=$errorMsg")
        api.errorCallback(statusCode, errorMsg, callback)
    }
}
