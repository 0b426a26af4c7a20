/*
 * Sends two fire-and-forget reports to the game server: one when a character is created and one
 * when a player enters a server. Each call reads the login account, a timestamp and game settings
 * from shared singletons. It signs a concatenated string with EncryptUtils.sign, packs the fields
 * into a Bundle, wraps it in a RequestEntity and posts it from GlobalScope, so the caller returns
 * before the request finishes. A reply counts as success only when its integer "result" field is
 * 1. Outcomes are logged, and only a thrown error during character creation is also passed to
 * RiverDataMonitor.
 */
package com.lanrato.riversdk.enterserver

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.RequestServerApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class EnterServerManager {
    companion object {
        private const val TAG = "EnterServerManager"
        /**
         * 进服创角接口
         */
        fun reportCreateCharacter(activity: Activity?, roleData: RoleData) {
            LogHelper.i(TAG, "reportCreateCharacter roleData=${StringUtils.describe(roleData)}")
            // The coroutine runs detached from any lifecycle, so nothing cancels it if the
            // activity finishes, and the caller never learns the outcome.
            GlobalScope.launch {
                val loginName = UserInfoStore.instance.loginAccount
                val token = UserInfoStore.instance.userId
                val timeStamp = ActivityUtils.getTimeStamp()
                val gameCode = SDKInformation.instance.configMap.getStringData("GAMECODE")
                val gameId = SDKInformation.instance.configMap.getStringData("PRODUCTID")
                val secretKey = SDKInformation.instance.configMap.getStringData("SECRETKEY")
                // The sign input is plain concatenation in exactly this order, with the secret key
                // last; changing the order or the set of fields changes the resulting sign value.
                val signStr =loginName + token + gameCode + timeStamp + secretKey
                val sign = EncryptUtils.sign(signStr)

                val params = Bundle(16)
                params.apply {
                    putString("gameId", gameId)
                    putString("gameCode", gameCode)
                    putString("timeStamp", timeStamp)
                    putString("sign", sign)
                    putString("gameServerId", roleData.serverId)
                    putString("loginName", loginName)
                    // The userId read into token is sent under the key uid.
                    putString("uid", token)
                    putString("roleId", roleData.roleId)
                    putString("roleName", roleData.roleName)
                }
                try {
                    val url = ServerUrls.instance.createCharacterUrl
                    val requestEntity = RequestEntity.obtain(params)
                    // The cast accepts null, but a non-null reply of another type throws
                    // ClassCastException, which the catch below handles like a network error.
                    val result = RequestServerApi.postRequestServer(
                        url, requestEntity,
                        3
                    ) as JSONObject?
                    if (result?.optInt("result") == 1) {
                        LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!")
                    } else {
                        // This branch is reached both when result is not 1 and when the reply is
                        // null; with a null reply the logged message is the text null.
                        LogHelper.w(TAG, "reportCreateCharacter fail msg = ${result?.optString("msg")}")
                    }
                } catch (e: Throwable) {
                    LogHelper.w(TAG, "reportCreateCharacter net error msg = ${e.message}")
                    // Only thrown failures reach the monitor, with code 10001 and the exception
                    // message; a reply whose result is not 1 is only logged.
                    RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10001, e.message)
                }
            }
        }

        /**
         * 进服上报数据
         */
        fun reportServerCodeAndRoleInfo(activity: Activity, roleData: RoleData) {
            LogHelper.d("EnterServerManager\$Companion", "reportServerCodeAndRoleInfo activity=$activity roleData=$roleData")
            GlobalScope.launch {
                val loginName = UserInfoStore.instance.loginAccount
                val timeStamp = ActivityUtils.getTimeStamp()
                val gameCode = SDKInformation.instance.configMap.getStringData("GAMECODE")
                // Unlike the create-character sign, this one uses only the login name, game code
                // and timestamp, with no userId and no secret key.
                val signStr = loginName + gameCode + timeStamp
                val sign = EncryptUtils.sign(signStr)

                val params = Bundle(16)
                params.apply {
                    putString("gameId", SDKInformation.instance.configMap.getStringData("PRODUCTID"))
                    putString("gameCode", gameCode)
                    putString("timeStamp", timeStamp)
                    putString("sign", sign)
                    putString("gameServerId", roleData.serverId)
                    putString("loginName", UserInfoStore.instance.loginAccount)
                    putString("roleId", roleData.roleId)
                    putString("roleName", roleData.roleName)
                    // The level, VIP, diamond and castle fields are sent only by this report, not
                    // by character creation.
                    putString("roleLevel", roleData.roleLevel)
                    putString("vipLevel", roleData.vipLevel)
                    putString("diamonds", roleData.diamonds)
                    putString("castleLevel", roleData.castleLevel)
                }
                try {
                    val url = ServerUrls.instance.addServerUrl
                    val requestEntity = RequestEntity.obtain(params)
                    val result = RequestServerApi.postRequestServer(
                        url,
                        requestEntity,
                        3
                    ) as JSONObject?
                    if (result?.optInt("result") == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!")
                    } else {
                        LogHelper.w(TAG, "reportServerCodeAndRoleInfo fail msg = ${result?.optString("msg")}")
                    }
                } catch (e: Throwable) {
                    // Failures here are only logged; no monitor event is recorded.
                    LogHelper.w(TAG, "reportServerCodeAndRoleInfo net error msg = ${e.message}")
                }
            }
        }
    }
}
