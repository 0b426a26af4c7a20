/*
 * Init task, priority 2 and off the UI thread, that shows the SDK update dialog when its context
 * is an Activity. The dialog gets the check-version URL and three localized strings. With any
 * other context it does nothing.
 */
package com.lanrato.riversdk.init

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.util.DialogUtils
import com.lanrato.riversdk.gm99.GM99SDKApi

/**
 * 显示sdk更新对话框
 */
class SDKUpdateTask(context: Context,
                    gmsdkApi: GM99SDKApi) : BaseInitTask("SDKUpdateTask", context,
    gmsdkApi) {
    override fun execute() {
        // The dialog needs an Activity both as its host and to resolve the string resources.
        val activity = context as? Activity
        if (activity != null) {
            DialogUtils.showUpdateDialog(activity,
                ServerUrls.instance.checkVersionUrl,
                ResourceUtils.getString(activity, "a1_sdk_update_dialog_text"),
                ResourceUtils.getString(activity, "a1_sdk_update_message"),
                ResourceUtils.getString(activity, "a1_sdk_update_btn_text"))
        }
    }

    companion object {
        private const val TAG = "SDKUpdateTask"
    }
}
