/*
 * Shows a two-button dialog built from a named layout resource and reports the user's choice
 * through an optional ConfirmCallback. The confirm button gets a pressed-state background built
 * from two named drawables. Each button closes the dialog and then calls onConfirm or onCancel.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.view.BaseDialog

class TipsDialog(var mContext: Context, var mListener: ConfirmCallback?) :
    BaseDialog(mContext) {
    private val btnConfirm: Button
    private val btnDismiss: Button

    init {
        val view: View = LayoutInflater.from(mContext)
            .inflate(
                ResourceUtils.getLayoutId(
                    this.mContext,
                    "a1_sdk_floatview_remind_dialog"
                ), null
            )
        setContentView(view)
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(this.mContext, "btn_comfirm"))
        btnConfirm.setBackgroundDrawable(
            ResourceUtils.addStateDrawable(
                this.mContext,
                "a1_sdk_floatview_bt", "a1_sdk_floatview_bt_press"
            )
        )
        // The dialog is dismissed before the callback runs, so the callback sees it already
        // closing.
        btnConfirm.setOnClickListener(View.OnClickListener {
            dismiss()
            // When no listener is set, the buttons only close the dialog.
            if (null != mListener) {
                mListener!!.onConfirm()
            }
        })
        btnDismiss = view.findViewById(ResourceUtils.getResourceId(this.mContext, "btn_dismiss"))
        btnDismiss.setOnClickListener(View.OnClickListener {
            dismiss()
            if (null != mListener) {
                mListener!!.onCancel()
            }
        })
    }
}
