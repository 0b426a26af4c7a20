package com.lanrato.riversdk.purchase.error

import android.content.Context
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog

/**
 * 空实现的错误消息处理器，不做任何额外处理
 */
open class NoOpErrorProcessor(context: Context?) : ErrorProcessor {

    /**
     * [com.lanrato.riversdk.purchase.error.ErrorProcessor.process]
     */
    override fun process(
        dialogParams: PurchaseErrorTipDialog.DialogParams2,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        //do nothing
    }
}
