package com.lanrato.riversdk.purchase.error

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog

/**
 * 错误消息处理器，每个平台（Google, DMM 等）都是一个处理器
 */
interface ErrorProcessor {
    /**
     * 处理错误消息
     * @param dialogParams 弹窗参数
     * @param statusCode 状态码
     * @param params 参数
     */
    fun process(dialogParams: PurchaseErrorTipDialog.DialogParams2, statusCode: Int, params: MutableMap<String, String>)
}
