/*
 * Fetches a server-side flag and stores it as the show-privacy preference. requestZaState builds a
 * signed request bundle from config values and posts it in a coroutine on the main dispatcher. It
 * then routes the JSON reply: result 1 goes to handleZaState, and any other result or any thrown
 * error goes to handleZaError. handleZaState stores true only when the decoded token_z equals 1,
 * while handleZaError stores false. A null reply returns without writing, so the earlier stored
 * value stays.
 */
package com.lanrato.riversdk.audit

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.encrypt.HexBase64Utils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.RequestServerApi
import com.lanrato.riversdk.logindao.LoginPrefDao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

object AuditManager {

    const val TAG = "SDKAuditManager"

    fun requestZaState(context: Context) {
        LogHelper.i(TAG, "getZAState")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configMap
            .getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().configMap
            .getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configMap
            .getStringData("SECRETKEY")
        // request signature over product id, game code, timestamp and secret key
        val signStr = productId + gameCode + timeStamp + secretKey
        // The parts are joined with no separators, so any change to their order or contents
        // changes the sign value.
        val sign = EncryptUtils.generateSign(signStr)
        // The 8 is only an initial capacity hint; six entries are put.
        val bundle = Bundle(8)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("packageName", SDKInformation.getInstance().userAgent)
        bundle.putString("packageVersion", SDKInformation.getInstance().deviceFingerprint)
        bundle.putString("sign", sign)
        // GlobalScope ties the request to no lifecycle, so the captured context stays referenced
        // until the coroutine ends.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val strUrl = ServerUrls.configInfoUrl
                val reqEntity = RequestEntity.obtain(bundle)
                val jsonResult =
                    RequestServerApi.postRequestServer(strUrl, reqEntity) as JSONObject?
                if (jsonResult == null) {
                    // A null reply leaves the stored preference untouched.
                    return@launch
                }
                val result = jsonResult.optInt("result")
                // optInt yields 0 for a missing key, so a reply without "result" takes the error
                // path.
                if (result == 1) {
                    // optJSONObject can return null, in which case handleZaState writes nothing.
                    val jsonObject = jsonResult.optJSONObject("data")
                    handleZaState(context, jsonObject)
                } else {
                    val msg: String = jsonResult.optString("msg")
                    handleZaError(context, msg)
                }
            } catch (e: Throwable) {
                // This also catches a ClassCastException from the cast when the reply is not a
                // JSONObject, so such failures store false.
                LogHelper.e(TAG, "statisticNotificationClick error :" + e.message)
                handleZaError(context, e.message ?: "")
            }
        }
    }

    /**
     * zaState starts at 0, so any decode or parse failure stores false. For example, a decoded "1"
     * stores true, while "0" or a non-numeric string stores false.
     */
    private fun handleZaState(applicationContext: Context, jsonObject: JSONObject?) {
        LogHelper.i(TAG, "getZAState Success!")
        if (jsonObject != null) {
            var zaState = 0
            try {
                val tokenZHexCode = jsonObject.optString("token_z")
                zaState = Integer.parseInt(HexBase64Utils.hexBase64ToString(tokenZHexCode))
            } catch (e: Exception) {
                LogHelper.e(TAG, "getZAState decode error=" + e.localizedMessage)
            }
            LogHelper.d(TAG, "getZAState zaState=$zaState")
            LoginPrefDao.setShowPrivacy(applicationContext, zaState == 1)
        }
    }

    private fun handleZaError(context: Context, msg: String) {
        LogHelper.w(TAG, "getZAState fail msg = $msg")
        // Every failure path resets the flag to false, whatever was stored before.
        LoginPrefDao.setShowPrivacy(context, false)
    }
}
