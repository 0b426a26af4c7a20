/*
 * Runs on every resume. It forwards the resume to AdPluginManager, makes sure SDKInformation is
 * set up from the named config class and that UserInfoStore is initialised, then resumes log
 * printing.
 */
package com.lanrato.riversdk.gm99

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.attribution.AdPluginManager
import com.lanrato.riversdk.state.Task2

class GM99SDKOnResumeTask internal constructor(
    private val applicationContext: Context,
    private val activity: Activity
) : Task2("GM99SDKOnResume") {
    override fun execute() {
        // The ad plugin hears about the resume before the SDK information and user store are
        // initialised.
        AdPluginManager.getInstance().onResume(activity)

        //初始化各种参数
        SDKInformation.getInstance().initializeIfNeeded(
            applicationContext,
            "com.lanrato.riversdk.core.config.SDKConfig"
        )
        UserInfoStore.getInstance().init(applicationContext)

        LogHelper.resumePrint(activity.applicationContext)
    }
}
