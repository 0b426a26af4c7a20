/*
 * Replaces a purchase error message with localized text for a few codes: user cancel and three
 * purchase failures. process splits msg into platform, code and message parts and passes text that
 * cannot be split to the dialog. It stops on a non-numeric code or on one missing from messageMap.
 * Otherwise it rebuilds msg with the resource text.
 */
package com.lanrato.riversdk.purchase.error

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.util.PurchaseUtils

/**
 * 按错误码把消息替换为本地化提示的处理器
 */
class GpErrorProcessor(context: Context?) : ErrorProcessor {
    companion object {
        /**
         * 支付过程中用户取消支付
         */
        const val CANCELED_CODE = 1

        const val ERROR_CODE_PURCHASE_1 = -1009

        const val ERROR_CODE_PURCHASE_2 = -1010

        const val ERROR_CODE_PURCHASE_3 = -1011
    }

    /**
     * Null when the constructor got no context; it is passed to ResourceUtils.getString as is.
     */
    private var appContext: Context?
    var messageMap = SparseArray<String>(4)

    init {
        appContext = if (context == null) null else context.applicationContext
        // Per-instance map, so entries added through the public messageMap affect only this
        // object.
        messageMap.put(CANCELED_CODE, "r1_gp_user_canceled")
        messageMap.put(ERROR_CODE_PURCHASE_1, "r1_gp_purchase_error")
        messageMap.put(ERROR_CODE_PURCHASE_2, "r1_gp_purchase_error")
        messageMap.put(ERROR_CODE_PURCHASE_3, "r1_gp_purchase_error")
    }

    override fun process(
        dialogParams: PurchaseErrorTipDialog.DialogParams2,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        val originalMsg = params["msg"]
        val parts = PurchaseUtils.parseBracketedParts(originalMsg)
        var errorMsg = originalMsg
        if (parts == null) {
            dialogParams.content = errorMsg
            return
        }

        val platform = parts[0]
        val platErrorCodeStr = parts[1]
        val subOriginalMsg = parts[2]
        // 227 表示错误码解析失败
        var errorCode = 227
        try {
            errorCode = platErrorCodeStr.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (errorCode == 227) {
            return
        }

        val resKey = messageMap[errorCode]
        if (StringUtils.isEmpty(resKey)) {
            return
        }

        val localMsg: String? = ResourceUtils.getString(appContext, resKey)
        // Example: code 1 whose r1_gp_user_canceled text is empty keeps the parsed message part m,
        // giving "[P][1]m".
        errorMsg = if (!TextUtils.isEmpty((localMsg))) localMsg else subOriginalMsg

        params["msg"] = "[$platform][$errorCode]$errorMsg"
    }
}
