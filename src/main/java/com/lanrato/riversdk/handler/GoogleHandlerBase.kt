/*
 * Open subclass that delegates handle straight to GoogleHandler, keeping its matching and status
 * rules unchanged.
 */
package com.lanrato.riversdk.handler

import com.lanrato.riversdk.event.FlowEvent

/**
 * 沿用 Google 错误处理逻辑的处理器
 */
open class GoogleHandlerBase : GoogleHandler {

    constructor() : super()

    override fun handle(callbackParams: FlowEvent.EventData): Boolean{
        return super.handle(callbackParams)
    }
}
