/*
 * Init task that starts the ad SDK with the install-info URL and config map, starts the ad
 * tracker, and registers a conversion callback. On success the attribution map is logged and
 * handed to GiftManager to check conversion gift codes. Failures are ignored. It uses BaseInitTask
 * defaults: priority 2, not on the UI thread.
 */
package com.lanrato.riversdk.init

import com.lanrato.riversdk.attribution.AdPlatformManager
import com.lanrato.riversdk.attribution.AdPluginManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.gift.GiftManager
import com.lanrato.riversdk.gm99.GM99SDKApi
import android.content.Context

// 初始化广告任务
class ADPluginInitTask(context: Context,
                       sdkApi: GM99SDKApi) : BaseInitTask("ADPluginInitTask", context,
    sdkApi) {

    override fun execute() {
        // 初始化广告sdk
        sdkApi.initAdSdk(
            ServerUrls.instance.installInfoUrl,
            context, SDKInformation.getInstance().configMap)
        AdPluginManager.getInstance().initTracker(context)
        // The callback keeps this task's context and uses it when conversion data arrives.
        AdPlatformManager.getInstance().setConversionCallback(object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, adInfo: Map<String, String>) {
                LogHelper.i(TAG, "RiverConversionCallback:$adInfo")
                GiftManager.getInstance().checkConversionGiftCode(context, adInfo)
            }

            // Failure and error results are dropped without logging.
            override fun onFailure(statusCode: Int, errorMsg: String) {
            }

            override fun onError(statusCode: Int, errorMsg: String) {
            }
        })
    }

    companion object {
        const val TAG = "ADPluginInitTask"
    }
}
