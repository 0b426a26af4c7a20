/*
 * Init task with priority 3 on the UI thread that runs the numbered steps in order. It covers log
 * setup, SDK config, user info, locale, report fields and the host upgrade check.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.config.HostDRManager
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.util.SdkUtils
import com.lanrato.riversdk.gm99.GM99SDKApi

/**
 * 初始化sdk（必要的内部参数获取）
 */
class InitSDKParamsTask(context: Context,
                        gm99sdkApi: GM99SDKApi) : BaseInitTask("InitSDKParamsTask", context,
    gm99sdkApi, 3, true) {
    override fun execute() {
        // 第一步，初始化日志
        sdkApi.initLogParams(context, "RiverSDK_GM99")
        // 第二步，获取sdk所需参数
        SDKInformation.getInstance().initialize(context, "com.lanrato.riversdk.core.config.SDKConfig")
        // 第三步，获取应用级信息和一些可能需要保存的信息
        UserInfoStore.getInstance().init(context)
        // Each run clears the stored login state, so isLoggedIn checks, such as
        // FloatViewManager's, fail until a new login.
        UserInfoStore.getInstance().clearLoginState(context)
        // 第四步，初始化 sdk语言
        sdkApi.initSDKLocale(context)
        // 第五步，填充上报信息中所需要内容
        SdkUtils.getInstance().init(context)
        //第六步，扫描当前的数据是否有升级
        HostDRManager.getInstance().upgradeCurrentHost()
    }

    companion object {
        private const val TAG = "InitSDKParamsTask"
    }
}
