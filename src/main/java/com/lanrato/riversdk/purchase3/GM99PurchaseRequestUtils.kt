/*
 * Carries out the GM99 purchase network calls: a third-payment status query, order submission and
 * delivery of a completed store purchase, plus a bind check delegated to GM99LoginManager.
 * Parameter maps and URLs come from a PurchaseParamProvider: HuaweiRequestUtils for HUAWEI,
 * DefaultRequestUtils otherwise, created on first use and kept in requestUtils. Each network call
 * runs in a GlobalScope coroutine on the main dispatcher, posts through RequestServerApi and
 * reports to a ResultCallback2. It calls onSuccess when the JSON "result" is 1, onFailure with the
 * server "msg" otherwise, and onError with 10001 for a null response or any thrown error.
 */
package com.lanrato.riversdk.purchase3

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.RequestServerApi
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.gm99login.GM99LoginManager as LoginManager
import com.lanrato.riversdk.purchase4.BasePurchaseHandler
import com.lanrato.riversdk.purchase4.PurchaseEventHandler
import com.lanrato.riversdk.purchase4.PurchaseParamProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class GM99PurchaseRequestUtils constructor(purchaseDao: PurchaseDao): BasePurchaseHandler(purchaseDao) {

    /**
     * Set by getRequestUtils2 on its first call and never cleared, then reused for later calls
     * whatever platform they pass.
     */
    private var requestUtils: PurchaseParamProvider? = null

    private fun getRequestUtils2(platform: PlatformInfo.Platform): PurchaseParamProvider {
        LogHelper.d(TRACE_TAG, "getRequestUtils platform=$platform")
        // Example: if the first call passes HUAWEI, a HuaweiRequestUtils is stored, and a later
        // call with any other platform gets that same instance from the field.
        return requestUtils ?: when (platform) {
            PlatformInfo.Platform.HUAWEI -> HuaweiRequestUtils()
            else -> DefaultRequestUtils()
        }.also { requestUtils = it }
    }

    /**
     * Performs the user bind status check through GM99LoginManager and passes the callback through
     * unchanged.
     */
    override fun queryProductList(activity: Activity, callback: ResultCallback2<JSONObject?>) {
        LogHelper.d(TRACE_TAG, "getUserBindStatus activity=$activity callback=$callback")
        // 用户信息Bund查询
        LoginManager.checkUserBindStatus(activity, callback)
    }

    override fun queryStoreInfo(activity: Activity?, purchaseInfo: PurchaseInfo, callback: ResultCallback2<JSONObject?>) {
        LogHelper.d(TRACE_TAG, "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // Called before any purchaseInfo field is read for the parameters below.
        updatePurchaseInfo(purchaseInfo)
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val deviceId = SDKInformation.getInstance().deviceId
        val userId = purchaseInfo.loginAccount

        val extParams = Bundle(32)
        extParams.putString("gameId", gameId)
        extParams.putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
        extParams.putString("timeStamp", timeStamp)
        extParams.putString("roleLevel", purchaseInfo.roleLevel)
        extParams.putString("roleId", purchaseInfo.roleId)
        extParams.putString("roleName", purchaseInfo.roleName)
        extParams.putString("serverId", purchaseInfo.serverId)
        extParams.putString("productId", purchaseInfo.productId)
        extParams.putString("loginAccount", userId)
        extParams.putString("tagCurrency", purchaseInfo.tagCurrency)
        extParams.putString("tagMoney", purchaseInfo.tagMoney)
        extParams.putString("productDesc", purchaseInfo.productDesc)
        extParams.putString("cpOrderId", purchaseInfo.cpOrderId)
        extParams.putString("cpProductId", purchaseInfo.cpProductId)

        val appVersion = SDKInformation.getInstance().appVersion
        // The sign input is concatenated in this order with no separators: secret key, game id,
        // server id, role level, device id, app version, product id, timestamp. The same timeStamp
        // value is also sent as a parameter.
        val str = (secretKey + gameId + purchaseInfo.serverId + purchaseInfo.roleLevel + deviceId + appVersion+ purchaseInfo.productId + timeStamp)
        val sign = EncryptUtils.encrypt(str)
        extParams.putString("sign", sign)
        // GlobalScope ties the request to no activity or lifecycle, and every callback below is
        // invoked on the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = ServerUrls.isMobileOpen2Url

                val requestEntity = RequestEntity.obtain(extParams)
                val result = RequestServerApi.postRequestServer(url, requestEntity) as JSONObject?
                if (null == result) {
                    callback.onError(10001, "empty response")
                    return@launch
                }
                // optInt returns 0 when "result" is missing or not a number, so such a response
                // takes the failure path with its msg, or with an empty msg when that key is
                // missing too.
                val code = result.optInt("result")
                if (code == 1) {
                    val data = result.optJSONObject("data")
                    // Only the "data" object is passed on, and it is null if the response has
                    // none.
                    callback.onSuccess(1, data)
                } else {
                    val msg = result.optString("msg")
                    callback.onFailure(0, msg)
                }
            } catch (t: Throwable) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :${t.message}")
                //内部定义的错误码
                callback.onError(10001, t.message)
            }
        }


    }

    override fun getPlatformName(platform: PlatformInfo.Platform): String {
        LogHelper.d(TRACE_TAG, "getSubmitURL platform=$platform")
        return getRequestUtils2(platform).getPlatformName(platform)
    }

    override fun buildPurchaseParams(
        purchaseInfo: PurchaseInfo,
        purchaseProductDetails: PurchaseProductDetails,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(TRACE_TAG, "getSubmitParams purchaseInfo=$purchaseInfo purchaseProductDetails=$purchaseProductDetails ext=$ext")
        updatePurchaseInfo(purchaseInfo)

        val platform = purchaseInfo.platform
        return getRequestUtils2(platform).buildPurchaseParams(purchaseInfo, purchaseProductDetails, ext)
        }

    override fun startPurchaseFlow(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        purchaseProductDetails: PurchaseProductDetails,
        ext: Bundle?,
        callback: ResultCallback2<String?>
    ) {
        LogHelper.d(TRACE_TAG, "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo purchaseProductDetails=$purchaseProductDetails ext=$ext callback=$callback")
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val platform = purchaseInfo.platform
                // The URL and parameters are built inside the try block, so an error thrown while
                // building them also ends in onError with 10001.
                val url = getPlatformName(platform)
                val entity = buildPurchaseParams(purchaseInfo, purchaseProductDetails, ext)
                val result = RequestServerApi.postRequestServer(url, entity) as JSONObject?
                if (null == result) {
                    callback.onError(10001, "empty response")
                    return@launch
                }
                val code = result.optInt("result")
                if (code == 1) {
                    val data = result.optJSONObject("data")
                    // orderId is null when "data" is absent and an empty string when "data" lacks
                    // the key; either value goes to onSuccess.
                    val orderId = data?.optString("orderId")
                    callback.onSuccess(1, orderId)
                } else {
                    val msg = result.optString("msg")
                    callback.onFailure(0, msg)
                }
            } catch (t: Throwable) {
                //内部定义的错误码
                callback.onError(10001, t.message)
            }
        }
    }


    override fun buildStorePurchaseParams(
        purchaseInfo: PurchaseInfo?,
        purchase: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(TRACE_TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchase=$purchase ext=$ext")
        // purchaseInfo may be null here; the provider then leaves out the account and role fields.
        updatePurchaseInfo(purchaseInfo)

        // The provider is chosen from the store purchase's platform, not from purchaseInfo.
        val platform = purchase.platform
        return getRequestUtils2(platform).buildStorePurchaseParams(purchaseInfo, purchase, ext)
        }


    override fun consumeStorePurchase(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        purchaseData: StorePurchaseData,
        ext: Bundle?,
        callback: ResultCallback2<StorePurchaseData?>
    ) {
        LogHelper.d(TRACE_TAG, "requestServerDeliver activity=$activity purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext callback=$callback")
        // Parameters are built before the coroutine starts, so an error while building them is
        // thrown to the caller instead of reaching the callback.
        val requestEntity = buildStorePurchaseParams(purchaseInfo, purchaseData, ext)
        // retry is added after the provider has built and signed the map, so it is not part of
        // that sign.
        requestEntity["retry"] = "0"
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val platform = purchaseInfo.platform
                val url = getPlatformCode(platform)
                val result = RequestServerApi.postRequestServer(url, requestEntity) as JSONObject?
                if (null == result) {
                    callback.onError(10001, "empty response")
                    return@launch
                }
                val code = result.optInt("result")
                if (code == 1) {
                    // The callback hears of success before the returned "data" object is handed to
                    // PurchaseEventHandler.trackDollars.
                    callback.onSuccess(1, purchaseData)
                    PurchaseEventHandler.trackDollars(result.optJSONObject("data"))
                } else {
                    val msg = result.optString("msg")
                    callback.onFailure(0, msg)
                }
            } catch (t: Throwable) {
                //内部定义的错误码
                callback.onError(10001, t.message)
            }
        }

    }



    /**
     * Returns the delivery URL from the chosen provider; GM99PurchaseBusiness.getChannelName
     * returns this same value.
     */
    override fun getPlatformCode(platform: PlatformInfo.Platform): String {
        LogHelper.d(TRACE_TAG, "getDeliverURL platform=$platform")
        return getRequestUtils2(platform).getPlatformCode(platform)
    }


    companion object {
        private const val TAG = "GM99PurchaseReqUtils"
        private const val TRACE_TAG = "GM99PurchaseRequestUtils"

        /**
         * Logs once when the companion object is first initialized.
         */
        init {
            LogHelper.d(TRACE_TAG, "<clinit>")
        }
    }

}
