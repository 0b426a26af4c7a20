/*
 * Wraps a layout resource looked up by name and keeps its rl_content child as the hidden area.
 * Callers switch that area's background between a named drawable and none, and read its measured
 * width.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.lanrato.riversdk.common.utils.ResourceUtils

class HiddenBar(context: Context) : FrameLayout(
    context
) {
    private var mHiddenArea: View
    fun getHideView(): View {
        return mHiddenArea
    }

    fun showBackground() {
        mHiddenArea.setBackgroundResource(
            ResourceUtils.getDrawableId(
                context,
                "a1_sdk_floatview_hidden_area_bg"
            )
        )
    }

    fun hideBackground() {
        // Colour 0 is fully transparent, which removes the drawable that showBackground set.
        mHiddenArea.setBackgroundColor(0)
    }

    fun getHiddenAreaWidth(): Int {
        // Stays 0 until a measure pass has run.
        return mHiddenArea.measuredWidth
    }

    fun getHiddenAreaHeight(): Int {
        return measuredHeight
    }

    init {
        val v = FrameLayout.inflate(context, ResourceUtils.getLayoutId(
            context,
            "a1_sdk_floatview_hidden_bar"
        ), null)
        mHiddenArea = v.findViewById(
            ResourceUtils.getResourceId(
                context,
                "rl_content"
            )
        )
        addView(v)
    }
}
