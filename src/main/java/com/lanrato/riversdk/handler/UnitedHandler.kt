/*
 * Base for error handlers: subclasses implement handle to claim an event, and they share
 * formatErrorMessage, which writes a code-prefixed message back under msg.
 */
package com.lanrato.riversdk.handler

import com.lanrato.riversdk.event.FlowEvent

/**
 * 统一错误处理器基类
 */
abstract class UnitedHandler {

    abstract fun handle(callbackParams: FlowEvent.EventData): Boolean

    /**
     * 在消息前加上错误码并写回参数
     */
    protected open fun formatErrorMessage(errorCode: Int, msg: String?, cbParams: MutableMap<String, String>): String {
        // A null msg yields text like "[5]null", since Kotlin string templates print null.
        val newErrorMessage = "[${errorCode}]${msg}"
        cbParams["msg"] = newErrorMessage
        return newErrorMessage
    }

}
