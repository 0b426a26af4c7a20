/*
 * Builds the HUAWEI-path parameter maps: one for submitting an order and one for delivering a
 * completed purchase, plus the two Huawei server URLs they are posted to. Unlike the default
 * provider, each builder fills a Bundle, merges ext and converts the Bundle with
 * RequestEntity.obtain before it signs anything. It then passes the assembled map and the secret
 * key to SignUtils.buildSign, encrypts the result and adds it as "sign". GM99PurchaseRequestUtils
 * selects this provider for PlatformInfo.Platform.HUAWEI.
 */
package com.lanrato.riversdk.purchase3

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncryptUtils
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase4.PurchaseParamProvider

class HuaweiRequestUtils: PurchaseParamProvider {
    override fun getPlatformName(platform: PlatformInfo.Platform): String {
        // Returns the Huawei order-submission URL for any platform argument.
        return ServerUrls.huaweiSubmitUrl
    }

    override fun buildPurchaseParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): MutableMap<String, String> {
        val secretKey: String =
            SDKInformation.getInstance().configMap.getStringData("SECRETKEY")

        val extParams = Bundle(32)
        extParams.putString("productId", purchaseInfo.productId)
        extParams.putString("serverId", purchaseInfo.serverId)
        extParams.putString("roleId", purchaseInfo.roleId)
        extParams.putString("roleName", purchaseInfo.roleName)
        extParams.putString("roleLevel", purchaseInfo.roleLevel)
        extParams.putString("cpOrderId", purchaseInfo.cpOrderId)
        extParams.putString("remark", purchaseInfo.remark)
        extParams.putString("channelSource", purchaseInfo.channelSource)
        extParams.putString("loginAccount", purchaseInfo.loginAccount)
        extParams.putString("userId", purchaseInfo.userId)

        // Price and currency come from the product details, and a new timestamp is taken on each
        // call.
        extParams.putString("localMoney", productDetails.priceMicros)
        extParams.putString("localCurrency", productDetails.currencyCode)
        extParams.putString("gameId",  SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        extParams.putString("gameCode", SDKInformation.getInstance().configMap.getStringData("GAMECODE"))
        extParams.putString("timeStamp", ActivityUtils.getTimeStamp())
        // ext is merged before signing, so its entries are included in the map given to the sign
        // builder and may replace any key set above.
        if (null != ext) {
            extParams.putAll(ext)
        }

        val requestEntity = RequestEntity.obtain(extParams)

        // The sign string is built from the map as it stands before "sign" is added, so the sign
        // entry is not part of its own input. Any entry added to the returned map later is not
        // covered either.
        val signStr = SignUtils.buildSign(requestEntity, secretKey)
        
        val sign = EncryptUtils.encrypt(signStr)
        requestEntity.put("sign", sign)

        return requestEntity
    }

    override fun getPlatformCode(platform: PlatformInfo.Platform): String {
        // Returns the Huawei delivery URL for any platform argument.
        return ServerUrls.huaweiDeliverUrl
    }

    override fun buildStorePurchaseParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): MutableMap<String, String> {
        val secretKey: String =
            SDKInformation.getInstance().configMap.getStringData("SECRETKEY")

        val extParams = Bundle(32)
        extParams.putString("timeStamp", ActivityUtils.getTimeStamp())
        extParams.putString("purchaseData", purchaseData.getOriginPurchaseData())
        extParams.putString("dataSignature", purchaseData.getSignature())
        // The developer payload is sent under the key orderId.
        extParams.putString("orderId", purchaseData.getDeveloperPayload())

        // With a null purchaseInfo, only the timestamp, store data, orderId and any ext entries
        // are signed and sent.
        if (null != purchaseInfo) {
            extParams.putString("loginAccount", purchaseInfo.loginAccount)
            extParams.putString("isReward", purchaseInfo.isReward)
            extParams.putString("userId", purchaseInfo.userId)
            extParams.putString("serverId", purchaseInfo.serverId)
            extParams.putString("roleName", purchaseInfo.roleName)
            extParams.putString("roleId", purchaseInfo.roleId)
            extParams.putString("roleLevel", purchaseInfo.roleLevel)
            extParams.putString("productId", purchaseInfo.productId)
            extParams.putString("remark", purchaseInfo.remark)
            extParams.putString("cpOrderId", purchaseInfo.cpOrderId)

            extParams.putString("cpProductId", purchaseInfo.cpProductId)
            extParams.putString("channelSource", purchaseInfo.channelSource)
        }

        if (null != ext) {
            extParams.putAll(ext)
        }

        val requestEntity = RequestEntity.obtain(extParams)

        // Signed the same way as the order map, over whatever entries the map holds at this point.
        val signStr = SignUtils.buildSign(requestEntity, secretKey)

        val sign = EncryptUtils.encrypt(signStr)
        requestEntity.put("sign", sign)
        return requestEntity
    }
}
