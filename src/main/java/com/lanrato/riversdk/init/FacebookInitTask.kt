/*
 * Init task, priority 2 and off the UI thread, that only hands its context to the SDK API's
 * Facebook setup.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.gm99.GM99SDKApi

// 初始化facebook任务
class FacebookInitTask(context: Context,
                       gmsdkApi: GM99SDKApi) : BaseInitTask("FacebookInitTask",
    context, gmsdkApi) {
    override fun execute() {
        sdkApi.facebookInit(context)
    }

    companion object {
        private const val TAG = "FacebookInitTask"
    }
}
