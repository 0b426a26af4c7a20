/*
 * Localizes a Google Play error message according to its numeric error code. process splits msg
 * into platform, code and message parts. Text that cannot be split goes straight to the dialog,
 * and a non-numeric code stops processing. Code 6 with "data is null" switches the dialog to the
 * lack-of-permission form. Any other code listed in codeMessageMap gets its resource text.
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
 * Google 错误消息处理器，按错误码匹配本地化提示
 */
open class GoogleErrorProcessor(context: Context) : ErrorProcessor {
    private val appContext = context.applicationContext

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
        val errorCodeStr = parts[1]
        val subOriginalMsg = parts[2]
        // -127 表示错误码解析失败
        var errorCode = -127
        try {
            errorCode = errorCodeStr.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (errorCode == -127) {
            return
        }

        // 商店缺少权限时，提示用户去激活
        if (6 == errorCode &&
            subOriginalMsg != null && subOriginalMsg.contains("data is null")
        ) {
            // Checked before the map lookup, so this case wins over the generic purchase error
            // that 6 maps to.
            val localMsg = ResourceUtils.getString(appContext, "r1_gp_store_lack_of_perm")
            params["msg"] = "[${platform}][${errorCode}]${localMsg}"
            // Besides the text, the dialog type and button change so the user is offered
            // activation.
            dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM
            dialogParams.buttonText = ResourceUtils.getString(appContext, "r1_goto_activate")
            return
        }

        // SparseArray returns null for unlisted codes such as 9, which leaves msg unchanged.
        val resKey = codeMessageMap[errorCode]
        if (StringUtils.isEmpty(resKey)) {
            return
        }

        val localMsg = ResourceUtils.getString(appContext, resKey)
        // An empty resource text falls back to the parsed message part.
        errorMsg = if (!TextUtils.isEmpty(localMsg)) localMsg else subOriginalMsg

        // Example: parts P, 7 and m give "[P][7]" followed by the r1_gp_item_already_owned text.
        params["msg"] = "[${platform}][${errorCode}]${errorMsg}"
    }


    companion object {
        // 商店应用-谷歌
        const val PLAY_STORE_PACKAGE = "com.android.vending"

        @JvmField
        var codeMessageMap = SparseArray<String>(16).apply {
            put(-3, "r1_gp_service_disconnect")
            put(-2, "r1_gp_purchase_error")
            put(-1, "r1_gp_service_disconnect")
            put(1, "r1_gp_user_canceled") //Google 用户取消交易
            put(2, "r1_gp_service_disconnect")
            put(3, "r1_gp_service_unavailable") //服务不可用
            put(4, "r1_gp_item_unavailable")
            put(5, "r1_gp_purchase_error")
            put(6, "r1_gp_purchase_error")
            put(7, "r1_gp_item_already_owned") // "已经有此物品，不需要重复购买"
            put(8, "r1_gp_item_not_owned") // "未拥有要操作的商品"
        }
    }
}
