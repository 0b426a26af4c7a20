/*
 * Claims events whose msg parses as an error pair, then rewrites msg and sets the status code.
 * handle parses the pair and converts its first element to an int. It then hands that code to
 * finishWithStage, which prefixes msg with the stage code and picks the status that
 * setCallbackResult writes back into the event. Returning false leaves the event untouched.
 */
package com.lanrato.riversdk.handler

import com.lanrato.riversdk.event.FlowEvent
import com.lanrato.riversdk.core.util.PurchaseUtils

/**
 * DMM 错误处理器
 */
open class DmmHandler : UnitedHandler() {

    override fun handle(callbackParams: FlowEvent.EventData): Boolean {
        val sdkStageCode = callbackParams.statusCode
        val cbParams = callbackParams.params
        val originalMessage = cbParams["msg"]

        //判断是否为error，如果是error，进行回调结果处理
        val matchPair = PurchaseUtils.parseErrorPair(originalMessage)
        matchPair?.let {
            // Stays 100 when the first element is not a numeric string.
            var errorCode: Int = 100
            try {
                errorCode = (it.first as String).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finishWithStage(sdkStageCode, errorCode, originalMessage, cbParams, callbackParams)
            return true
        }
        return false
    }

    private fun finishWithStage(
        sdkStageCode: Int,
        errorCode: Int,
        originalMessage: String?,
        cbParams: MutableMap<String, String>,
        callbackParams: FlowEvent.EventData
    ) {
        formatErrorMessage(sdkStageCode, originalMessage, cbParams)

        // Example: stage 20001 with code -1005 gives status -1, while stage 19999, or any other
        // code, gives 0.
        if (sdkStageCode >= 20000 && errorCode == DMM_ERROR_CODE) {
            setCallbackResult(-1, cbParams, callbackParams)
        } else {
            setCallbackResult(0, cbParams, callbackParams)
        }
    }

    /**
     * 设置回调结果
     */
    private fun setCallbackResult(
        cbStatusCode: Int,
        cbParams: MutableMap<String, String>,
        callbackParams: FlowEvent.EventData
    ) {
        callbackParams.statusCode = cbStatusCode
        callbackParams.params = cbParams
    }

    companion object {
        private const val TAG = "DmmUnitedHandler"
        const val DMM_ERROR_CODE = -1005
    }
}
