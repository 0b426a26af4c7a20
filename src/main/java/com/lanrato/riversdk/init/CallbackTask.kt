/*
 * Init task that records SDK init with the data monitor and then passes the SDK bundle and the
 * registered INIT callback to handleInit. It is built with priority 4 and runOnUiThread set to
 * true.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.gm99.GM99SDKApi

/**
 * 初始化回调任务
 */
class CallbackTask(context: Context,
                   gm99sdkApi: GM99SDKApi) : BaseInitTask("CallbackTask", context,
    gm99sdkApi, 4, true) {

    init {
        // Overrides the thread priority with the platform default.
        threadPriority = Process.THREAD_PRIORITY_DEFAULT
    }

    override fun execute() {
        RiverDataMonitor.getInstance().trackSDKInit()
        val sdkBundle = SDKInformation.getInstance().sdkBundle
        val sdkCallback = SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.INIT)
        // Requires an SDKCallback registered for INIT; the cast fails if the callback is missing
        // or of another type.
        sdkApi.handleInit(context, sdkBundle, sdkCallback as SDKCallback)
    }

    companion object {
        const val TAG = "CallbackTask"
    }
}
