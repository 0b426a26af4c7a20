/*
 * Draws a circle at a movable centre: a translucent black disc with a faint white outline. The
 * centre and radius come from the constructor, and updatePosition moves the circle and triggers a
 * redraw. onDraw wraps the drawing in an offscreen layer, and drawInsideCircle paints the two
 * circles with one shared paint.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * 关闭浮标显示的背景圆view
 */
class CloseViewBG(
    context: Context,
    var mRadius: Float,
    var mCenterX: Float,
    var mCenterY: Float
) : View(context) {
    /**
     * Shared by both circles, so each draw sets the style, colour and alpha again before using it.
     */
    private val mPaint = Paint()

    /**
     * 画圆
     */
    private fun drawInsideCircle(canvas: Canvas) {
        val centerX = mCenterX
        val centerY = mCenterY
        // The circle is drawn one pixel larger than mRadius, and the outline below uses the same
        // enlarged radius.
        val radius = mRadius + 1

        //画内部圆
        val paint = mPaint
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        // Alpha is set after color because setting the colour replaces the alpha with the colour's
        // own, which is opaque for BLACK and WHITE; 89 * 2 = 178 of 255.
        paint.alpha =89 * 2
        canvas.drawCircle(centerX, centerY, radius, paint)

        //画一圈轮廓
        canvas.save()
        val centerX1 = mCenterX
        val centerY1 = mCenterY
        val radius1 = mRadius + 1
        val paint1 = mPaint
        paint1.style = Paint.Style.STROKE
        paint1.color = Color.WHITE
        paint1.alpha = 10
        canvas.drawCircle(centerX1, centerY1, radius1, paint1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // restoreToCount with this count composites the layer and also pops the save made inside
        // drawInsideCircle.
        val saveLayer = canvas.saveLayer(
            0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(),
            null,
            Canvas.MATRIX_SAVE_FLAG or Canvas.CLIP_SAVE_FLAG or Canvas.HAS_ALPHA_LAYER_SAVE_FLAG or Canvas.FULL_COLOR_LAYER_SAVE_FLAG or Canvas.CLIP_TO_LAYER_SAVE_FLAG
        )
        //画圆
        drawInsideCircle(canvas)
        canvas.restoreToCount(saveLayer)
    }

    /**
     * Only the centre moves; the radius keeps its constructor value.
     */
    fun updatePosition(x: Float, y: Float) {
        mCenterX = x
        mCenterY = y
        invalidate()
    }

    companion object {
        const val TAG = "CloseViewBG"
    }

    init {
        //抗锯齿
        mPaint.isAntiAlias = true
        // Assigning flags replaces every flag, so anti-aliasing stays on only because
        // ANTI_ALIAS_FLAG is part of the new value.
        mPaint.flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    }
}
