package com.lanrato.riversdk.union

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.business.BaseService
import com.lanrato.riversdk.business.BaseUnionManager
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.floatview.FloatBusinessService
import com.lanrato.riversdk.logservice.LogBusinessService
import com.lanrato.riversdk.popup.PopupBusinessService
import com.lanrato.riversdk.score.ScoreBusinessService

/**
 * Simulate The Union SDK/Union Platform
 *
 * You can get the following ability:
 * 1、Float
 * 2、Popup
 * 3、LogService
 * 4、ScoreService
 */
object GM99UnionManager : BaseUnionManager() {
    private const val TAG = "GM99ApiUnionManager"

    /**
     * Runs once, when the object is first accessed, before init or submitRoleData can execute.
     */
    init {
        // todo 这里填写模拟联运接入SDK的业务
        // 1.1 加入 悬浮窗功能
        BaseUnionManager.register(FloatBusinessService())

        // 1.2 加入弹窗功能
        BaseUnionManager.register(PopupBusinessService())

        // 1.3 加入数据上报功能
        BaseUnionManager.register(ScoreBusinessService())

        // 1.4 加入日志上报功能
        BaseUnionManager.register(LogBusinessService())
    }

    /**
     * Init the businessService
     */
    override fun init(context: Context) {
        // 64 is only the starting capacity of the Bundle. It grows if the services add more keys.
        val params = Bundle(64)
        // Entries that are not a BaseService are skipped, and a null bundle adds nothing. putAll
        // overwrites repeated keys, so the later service's value wins.
        businessServices.forEach { ele ->
            (ele as? BaseService)?.let {
                var bundle = it.initBundle()
                bundle?.let {
                    params.putAll(it)
                }
            }
        }
        // Code 1 marks the init request, which carries no role data.
        sendRequest(context, 1, null, ServerUrls.instance.getSdkInitUrl(), params)
    }

    /**
     * Submit the roleData's info
     */
    override fun submitRoleData(context: Context, roleData: RoleData) {
        val params = Bundle(64)
        businessServices.forEach { ele ->
            (ele as? BaseService)?.let {
                var bundle = it.roleBundle()
                bundle?.let {
                    params.putAll(it)
                }
            }
        }
        // Takes the same merge path as init, but passes code 2 with the role data.
        sendRequest(
            context,
            2,
            roleData,
            ServerUrls.instance.getEnterServerUrl(),
            params
        )
    }

    override fun getName(): String {
        // Returns TAG, so the name reported is GM99ApiUnionManager, not the object's name.
        return TAG
    }

}
