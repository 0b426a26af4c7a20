/*
 * Singleton dispatcher that registers four trigger actions under their action names and turns
 * dispatch stages into server requests. Stage 1 requests sdkInitUrl without a role. Stage 2
 * requests enterServerUrl with the RoleData taken from t. Any other stage is ignored.
 * createTcaAction hands back one interceptor, created on first use for checkTcaUrl.
 */
package com.lanrato.riversdk.tca

import android.content.Context
import com.lanrato.riversdk.action2.AppScoreAction
import com.lanrato.riversdk.action2.FloatViewAction
import com.lanrato.riversdk.action2.PopupAction
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.tca2.TcaHandler
import com.lanrato.riversdk.tca.intercept.TcaActionInterceptor
import com.lanrato.riversdk.tca.intercept.TcaInterceptor
import com.lanrato.riversdk.logupload.LogUploadAction

object TcaCoreManager : TcaHandler() {

    private const val managerName = "GM99TCACoreManager"

    private var actionHandler: TcaInterceptor? = null

    /**
     * Runs once when the object is first accessed, so all four actions are registered before any
     * dispatch.
     */
    init {
        registerAction("refreshRiverSdk", FloatViewAction("refreshRiverSdk"))
        registerAction("sdkPopup", PopupAction("sdkPopup"))
        registerAction("appScore", AppScoreAction("appScore"))
        registerAction("uploadLog", LogUploadAction("uploadLog"))
    }

    override fun getLogTag(): String = managerName

    override fun <T : Any?> onDispatch(context: Context, stage: Int, t: T, ext: Map<String, String>?) {
        when (stage) {
            1 -> {
                dispatchGlobalStage(context, ext)
            }
            2 -> {
                // When t is not a RoleData, the request is still sent with a null role.
                dispatchRoleStage(context, t as? RoleData, ext)
            }
            else -> {
                // Do Nothing
            }
        }
    }

    private fun dispatchGlobalStage(context: Context, ext: Map<String, String>?) {
        // The stage number goes to both requestServer and getRequestParams, so a request and its
        // parameters always share a stage.
        requestServer(context, 1, null, ServerUrls.sdkInitUrl, getRequestParams(1, null, ext))
    }

    private fun dispatchRoleStage(context: Context, roleData: RoleData?, ext: Map<String, String>?) {
        requestServer(context, 2, roleData, ServerUrls.enterServerUrl, getRequestParams(2, roleData, ext))
    }

    override fun createTcaAction(trigger: Trigger): TcaInterceptor? {
        // The trigger argument is not consulted, so every trigger receives the same interceptor
        // instance.
        if (actionHandler == null) {
            actionHandler = TcaActionInterceptor(ServerUrls.checkTcaUrl)
        }
        return actionHandler
    }
}
