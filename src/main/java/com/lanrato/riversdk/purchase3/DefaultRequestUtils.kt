/*
 * Builds the signed parameter maps for the non-Huawei path: one for submitting an order and one
 * for reporting a completed store purchase for delivery, plus the two server URLs they are posted
 * to. Each builder reads the secret key and game id from SDKInformation's config map and takes a
 * fresh timestamp. It encrypts a fixed concatenation of fields into "sign", fills a Bundle, merges
 * the caller's ext last and turns the Bundle into a string map through RequestEntity.obtain.
 * GM99PurchaseRequestUtils uses this provider for every platform other than HUAWEI.
 */
package com.lanrato.riversdk.purchase3

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase4.PurchaseParamProvider

class DefaultRequestUtils: PurchaseParamProvider {

    /**
     * Returns the order-submission URL whatever platform is passed; GM99PurchaseRequestUtils posts
     * the output of buildPurchaseParams to it.
     */
    override fun getPlatformName(platform: PlatformInfo.Platform): String {
        return ServerUrls.purchaseGooglePlayUrl
    }

    /**
     * Returns the delivery URL whatever platform is passed; the map from buildStorePurchaseParams
     * is posted here.
     */
    override fun getPlatformCode(platform: PlatformInfo.Platform): String {
        return ServerUrls.sendGoodsUrl
    }

    override fun buildPurchaseParams(
        purchaseInfo: PurchaseInfo,
        purchaseProductDetails: PurchaseProductDetails,
        ext: Bundle?
    ): MutableMap<String, String> {
        val currencyCode: String = purchaseProductDetails.getCurrencyCode()
        val priceMicros: String = purchaseProductDetails.getPriceMicros()
        val timeStamp: String = ActivityUtils.getTimeStamp()
        val secretKey: String = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val gameId: String = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        // The sign input is a plain concatenation in exactly this order with no separators. For
        // example, key "k", game "7" and server "s1" begin the string as "k7s1". The server can
        // only match it if it rebuilds the string the same way, so reordering or adding a field
        // changes the sign.
        val str = (secretKey + gameId + purchaseInfo.serverId + purchaseInfo.loginAccount
                + purchaseProductDetails.getProductId()+ purchaseInfo.cpOrderId
                + priceMicros + currencyCode + timeStamp)
        val sign = EncryptUtils.encrypt(str)

        // 32 is only the initial capacity of the Bundle, not a limit on the number of entries.
        val extParams = Bundle(32)
        extParams.putString("productId", purchaseInfo.productId)
        extParams.putString("serverId", purchaseInfo.serverId)
        extParams.putString("roleId", purchaseInfo.roleId)
        extParams.putString("roleName", purchaseInfo.roleName)
        extParams.putString("roleLevel", purchaseInfo.roleLevel)

        extParams.putString("cpProductId", purchaseInfo.cpProductId)
        extParams.putString("cpOrderId", purchaseInfo.cpOrderId)
        extParams.putString("remark", purchaseInfo.remark)
        extParams.putString("channelSource", purchaseInfo.channelSource)
        extParams.putString("loginAccount", purchaseInfo.loginAccount)
        extParams.putString("userId", purchaseInfo.userId)

        // The same priceMicros, currencyCode and timeStamp values that went into the sign are sent
        // here, so the receiver has every signed field except the secret key.
        extParams.putString("localMoney", priceMicros)
        extParams.putString("localCurrency", currencyCode)
        extParams.putString("sign", sign)
        extParams.putString("timeStamp", timeStamp)
        extParams.putString("gameId", gameId)
        extParams.putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
        extParams.putString("serverId", purchaseInfo.serverId)
        // ext is merged last, so any of its keys replaces the value set above, including sign and
        // timeStamp, and the sign is not recomputed.
        if (null != ext) {
            extParams.putAll(ext)
        }

        return RequestEntity.obtain(extParams)

    }

    override fun buildStorePurchaseParams(
        purchaseInfo: PurchaseInfo?,
        purchase: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        val timeStamp: String = ActivityUtils.getTimeStamp()
        val secretKey: String = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        // The delivery sign is the secret key followed by the raw store purchase data, its store
        // signature, the developer payload and the timestamp, in that order.
        val strSign = (secretKey + purchase.getOriginPurchaseData()
                + purchase.getSignature() + purchase.getDeveloperPayload() + timeStamp)
        val sign: String = EncryptUtils.encrypt(strSign)

        val extParams = Bundle(32)
        extParams.putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        extParams.putString("productId", purchase.getProductId())
        extParams.putString("timeStamp", timeStamp)
        extParams.putString("sign", sign)
        extParams.putString("purchaseData", purchase.getOriginPurchaseData())
        extParams.putString("dataSignature", purchase.getSignature())
        // The developer payload is sent under the key orderId.
        extParams.putString("orderId", purchase.getDeveloperPayload())
        extParams.putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
        // purchaseInfo may be null. In that case the account and role fields are left out, and the
        // request carries only the game ids, store data, timestamp and sign.
        if (null != purchaseInfo) {
            extParams.putString("loginAccount", purchaseInfo.loginAccount)
            extParams.putString("isReward", purchaseInfo.isReward)
            extParams.putString("userId", purchaseInfo.userId)
            extParams.putString("serverId", purchaseInfo.serverId)
            extParams.putString("roleName", purchaseInfo.roleName)
            extParams.putString("roleId", purchaseInfo.roleId)
        }

        if (null != ext) {
            extParams.putAll(ext)
        }
        return RequestEntity.obtain(extParams)
    }
}
