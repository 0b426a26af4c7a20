/*
 * Claims events whose msg parses as an error pair, logging both the raw message and the parse
 * result. When a pair is found, its first element becomes an int code. finishWithStage then
 * prefixes msg with the stage code and chooses the status that setCallbackResult stores in the
 * event. Without a pair, handle returns false and changes nothing.
 */
package com.lanrato.riversdk.handler

import android.util.Pair
import com.lanrato.riversdk.event.FlowEvent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.util.PurchaseUtils

/**
 * Google 错误处理器
 */
open class GoogleHandler : UnitedHandler {

    constructor() : super()

    override fun handle(callbackParams: FlowEvent.EventData): Boolean {
        val sdkStageCode = callbackParams.statusCode
        val cbParams = callbackParams.params
        val originalMessage = cbParams["msg"]
        LogHelper.e(TAG, "onProcess the originalMsg:$originalMessage")
        //判断是否为error，如果是error，进行回调结果处理
        val matchPair = PurchaseUtils.parseErrorPair(originalMessage)
        LogHelper.e(TAG, "onProcess the pattern match result:${StringUtils.describePair(matchPair as Pair<String, String>?)}")
        matchPair?.let {
            // -100 remains when the first element cannot be parsed as an int.
            var errorCode: Int = -100
            try {
                errorCode = (it.first as String).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finishWithStage(sdkStageCode, errorCode, originalMessage, cbParams, callbackParams)
            // Returning true tells the caller this handler has taken the event, even when the code
            // failed to parse.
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

        // Example: stage 20000 with code 1 gives status -1, while stage 20000 with code 2, or
        // stage 500 with code 1, gives 0.
        if (sdkStageCode >= 20000 && errorCode == 1) {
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
        private const val TAG = "GoogleUnitedHandler"
    }
}
