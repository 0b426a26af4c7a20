/*
 * Shows a confirm/cancel dialog whose body is a WebView loading a given URL, and reports the
 * choice to a ConfirmCallback. The views and listeners are set up once in init, and show(url)
 * displays the dialog only for a non-empty URL.
 */
package com.lanrato.riversdk.gm99.login.view

import android.content.Context
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * 安全认证弹窗
 */
class SafetyCertDialog(context: Context, private val listener: ConfirmCallback) : BaseDialog(context) {
    private var wvContent: WebView
    private var btnConfirm: Button
    private var btnCancel: Button

    init {
        val view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_tip"), null)
        setContentView(view)
        setCanceledOnTouchOutside(false)
        // With touch-outside cancelling turned off, the back key is the path that reaches this
        // listener. The buttons call dismiss, which does not fire it, so onCancel is reported
        // once.
        setOnCancelListener { listener.onCancel() }
        //内容
        wvContent = view.findViewById(ResourceUtils.getResourceId(context, "wvContent"))
        //确定
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(context, "btnConfirm"))
        // The dialog is dismissed before the callback runs, so the callback sees it already
        // closed.
        btnConfirm.setOnClickListener {
            dismiss()
            listener.onConfirm()
        }
        //取消
        btnCancel = view.findViewById(ResourceUtils.getResourceId(context, "btnCancel"))
        btnCancel.setOnClickListener {
            dismiss()
            listener.onCancel()
        }
    }

    /**
     * For a null or empty URL nothing is loaded and the dialog stays hidden, so neither callback
     * fires.
     */
    fun show(url: String?) {
        if (StringUtils.isNotEmpty(url)) {
            wvContent.loadUrl(url as String)
            super.show()
        }
    }
}
