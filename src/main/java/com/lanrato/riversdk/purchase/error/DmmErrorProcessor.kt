/*
 * Localizes a DMM error message by matching known English error texts. process splits msg into
 * platform, code and message parts and stops if the code is not numeric. It then searches the
 * separate errorMsg parameter for any messageMap key. On a hit, msg is rebuilt from platform, code
 * and the localized resource text.
 */
package com.lanrato.riversdk.purchase.error

import android.content.Context
import android.util.ArrayMap
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.util.PurchaseUtils

/**
 * DMM 错误消息处理器，按错误描述匹配本地化提示
 */
open class DmmErrorProcessor(context: Context) : ErrorProcessor {
    private val appContext = context.applicationContext

    override fun process(
        dialogParams: PurchaseErrorTipDialog.DialogParams2,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        val originalMsg = params["msg"]
        val subOriginalMsg = params["errorMsg"]
        val errorCodestr = params["errorCode"]
        val parts = PurchaseUtils.parseBracketedParts(originalMsg)
        var errorMsg = originalMsg
        // When msg cannot be split, the raw text becomes the dialog content and params stay as
        // they are.
        if (parts == null) {
            dialogParams.content = errorMsg
            return
        }

        val platform = parts[0]
        val errorCode = parts[1]
        val subErrorMsg = parts[2]
        // 127 表示错误码解析失败
        val errorCodeInt = try {
            errorCode.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            127
        }
        if (errorCodeInt == 127) {
            return
        }
        var resKey: String? = ""
        // If several keys occur in errorMsg, the last one visited wins; ArrayMap visits keys in
        // its own order, not insertion order.
        for (key in messageMap.keys) {
            if (subOriginalMsg != null && subOriginalMsg.contains(key)) {
                resKey = messageMap[key]
            }
        }
        if (StringUtils.isEmpty(resKey)) {
            // No key matched: msg drops the code and uses the errorMsg parameter, not the parsed
            // message part.
            params["msg"] = "[$platform]$subOriginalMsg"
        } else {
            val localMsg = ResourceUtils.getString(appContext, resKey)
            // An empty resource text leaves msg at its old value.
            if (StringUtils.isNotEmpty(localMsg)) {
                params["msg"] = "[$platform][$errorCodeInt]$localMsg"
            }
        }
    }

    companion object {
        private const val TAG = "DmmMsgProcesser"

        @JvmField
        var messageMap: ArrayMap<String, String> = ArrayMap<String, String>(8).apply {
            put("User canceled.", "r1_gp_user_canceled") //Google 用户取消交易
            put("Error during query product", "r1_gp_item_not_owned") //Dmm 商品未拥有
            put("iabHelper is null,unknown error", "r1_gp_purchase_error") // 支付未成功
            put("Error during purchase", "r1_gp_purchase_error") // 支付未成功
            put("Error during query consume", "r1_gp_purchase_error") // 支付未成功
        }

    }
}
