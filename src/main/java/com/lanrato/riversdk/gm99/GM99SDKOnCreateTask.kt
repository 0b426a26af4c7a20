/*
 * Runs once when the host Activity is created. It logs the app key hash, gives the launch Intent
 * to push and deep-link handling, then waits a short time for a live Activity before starting the
 * ad tracker. The tracker receives whatever getCurrentActivity returns after the wait, even if
 * that Activity is still not alive.
 */
package com.lanrato.riversdk.gm99

import android.app.Application
import android.content.Context
import android.content.Intent

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityFilter
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.attribution.AdPluginManager
import com.lanrato.riversdk.launch.DeepLinkHandler
import com.lanrato.riversdk.push.PushNotificationManager
import com.lanrato.riversdk.state.Task2

class GM99SDKOnCreateTask internal constructor(
    private val applicationContext: Context,
    private val intent: Intent,
    private val application: Application
) : Task2("GM99SDKOnCreate") {

    override fun execute() {
        LogHelper.i("GM99SDKApi", "the app keyhash: " + ActivityFilter.getKeyHash(applicationContext))
        PushNotificationManager.onCreate(applicationContext, intent)
        DeepLinkHandler.handleIntent(applicationContext, intent)
        // 注册广告联盟平台：最多等待3次，每次500ms，直到当前Activity可用
        var activity = RiverSDKApplicationProxy.getCurrentActivity()
        // In the worst case there are three sleeps of 500 ms, about 1.5 s. If the first Activity
        // is already alive, there is no wait at all.
        var timeout = 3
        while (!ActivityUtils.isActivityAlive(activity) && timeout > 0) {
            try {
                Thread.sleep(500)
                activity = RiverSDKApplicationProxy.getCurrentActivity()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The counter drops even after an interrupt, so that round ends without a fresh
            // Activity lookup.
            timeout--
        }
        AdPluginManager.getInstance().initTracker(activity as Context?)
        AdPluginManager.getInstance().registerCallbacks(application)
    }
}
