/*
 * Handler whose handle just returns GoogleHandler's result, so it matches, rewrites and reports
 * errors exactly as GoogleHandler does.
 */
package com.lanrato.riversdk.handler

import com.lanrato.riversdk.event.FlowEvent

/**
 * 沿用 Google 错误处理逻辑的处理器
 */
class FinalGoogleHandler : GoogleHandler {

    constructor() : super()

    override fun handle(callbackParams: FlowEvent.EventData): Boolean{
        val isSPHandled = super.handle(callbackParams)
        return isSPHandled
    }
}
