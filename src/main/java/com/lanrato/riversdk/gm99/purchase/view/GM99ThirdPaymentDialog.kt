/*
 * Modal dialog that lets the user choose Google Play payment or a third-party payment, or close
 * it, and reports the choice to a PaymentChannelCallback. The init block inflates the layout and
 * looks up the three clickable views by resource name. It then registers the dialog itself as
 * their click listener. onClick records the click, dismisses the dialog and forwards to the
 * callback method that matches the clicked view.
 */
package com.lanrato.riversdk.gm99.purchase.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.purchase2.PaymentChannelCallback

class GM99ThirdPaymentDialog(context: Context, private val purchaseAction: PaymentChannelCallback?) :
    BaseDialog(context), View.OnClickListener {
    private var ivClose: ImageView
    private var layoutGp: View
    private var layoutPlat: View

    init {
        val ori = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "a1_sdk_dialog_payment"), null)
        setContentView(ori)
        ivClose = ori.findViewById(ResourceUtils.getResourceId(context, "ivClose"))
        layoutGp = ori.findViewById(ResourceUtils.getResourceId(context, "layout_google_play"))
        layoutPlat = ori.findViewById(ResourceUtils.getResourceId(context, "layout_third_payment"))
        ivClose.setOnClickListener(this)
        layoutGp.setOnClickListener(this)
        layoutPlat.setOnClickListener(this)
        // Touching outside the dialog and pressing back cannot close it, so it closes only through
        // one of the three clicks.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // The dialog is dismissed on every click, even when purchaseAction is null and no callback
        // follows.
        dismiss()
        if (purchaseAction != null) {
            when (v.id) {
                ivClose.id -> purchaseAction.onCancel()
                layoutGp.id -> purchaseAction.onGooglePlayPayment()
                layoutPlat.id -> purchaseAction.onThridPayment()
            }
        }
    }
}
