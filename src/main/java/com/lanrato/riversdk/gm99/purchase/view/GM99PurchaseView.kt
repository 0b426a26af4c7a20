/*
 * Shows a payment screen that fills itself from a layout, starts the animation on its loading
 * image, and then starts the purchase flow it inherits from PurchaseView.
 */
package com.lanrato.riversdk.gm99.purchase.view

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseView

/**
 * 支付管理界面
 *
 */
class GM99PurchaseView(activity: Activity, bundle: Bundle) : PurchaseView(activity, bundle) {
    private val TAG = "GM99PurchaseView"

    /**
     * initView runs before purchase, so the layout and its loading image are already in place when
     * purchase is called.
     */
    override fun onCreate(activity: Activity) {
        super.onCreate(activity)
        initView(activity)
        purchase(activity)
    }

    private fun initView(activity: Activity) {
        // Passing this as the root attaches the layout directly to this view, which is why
        // findViewById on the next line can find the loading image.
        FrameLayout.inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_activity_googlepay"), this)
        val loading = findViewById<ImageView>(ResourceUtils.getResourceId(activity, "pay_loading_image"))
        showAnim(loading)
    }
}
