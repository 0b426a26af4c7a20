/*
 * Passes ResultCallback2 outcomes to an SDKCallback. Success goes straight through, and both error
 * kinds go through the API's errorCallback.
 */
package com.lanrato.riversdk.gm99

import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback

class SdkCallbackAdapter internal constructor(
    private val callback: SDKCallback,
    private val api: GM99SDKApi
) : ResultCallback2<Map<String, String>> {

    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        callback.onResult(statusCode, params)
    }

    /**
     * onError and onFailure behave the same.
     */
    override fun onError(statusCode: Int, errorMsg: String) {
        api.errorCallback(statusCode, errorMsg, callback)
    }

    override fun onFailure(statusCode: Int, errorMsg: String) {
        api.errorCallback(statusCode, errorMsg, callback)
    }
}
