/*
 * Draws one wedge of a circular menu and places the item's icon, name and red point inside that
 * wedge. The constructor stores the centre, radius and angles, builds the bounding ovals and
 * inflates the item layout from a MenuFunctionInfo. onDraw paints a translucent ring segment
 * between radius/3 and radius, and onLayout centres the inflated child along the wedge's middle
 * angle. updatePosition rebuilds the ovals for a new centre and angles and requests a new layout.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo

class MenuItemView(
    context: Context, radius: Float,
    centerX: Float, centerY: Float, startAngle: Float, sweepAngle: Float,
    menuFunctionInfo: MenuFunctionInfo?
) : FrameLayout(context) {
    private val mPaint = Paint()
    private var mRadius = 0f
    private var mCenterX = 0f
    private var mCenterY = 0f
    /**
     * The angles are in degrees, as Canvas.drawArc takes them; onLayout converts them to radians
     * for cos and sin.
     */
    private var mStartAngle //从哪个角度开始画
            = 0f
    private var mSweepAngle //画多少角度
            = 0f
    private val mMenuFunctionInfo: MenuFunctionInfo?
    private var mOval: RectF
    private var mInsideOval: RectF

    init {
        setPadding(0, 0, 0, 0)
        // A ViewGroup skips onDraw by default, so without this line the wedge would never be
        // painted.
        setWillNotDraw(false)
        mRadius = radius
        mCenterX = centerX
        mCenterY = centerY
        mStartAngle = startAngle
        mSweepAngle = sweepAngle
        mMenuFunctionInfo = menuFunctionInfo

        //抗锯齿
        mPaint.isAntiAlias = true
        mPaint.flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        mOval = RectF(
            mCenterX - mRadius, mCenterY - mRadius,
            mCenterX + mRadius, mCenterY + mRadius
        )
        mInsideOval = RectF(
            mCenterX - mRadius / 3, mCenterY - mRadius / 3,
            mCenterX + mRadius / 3, mCenterY + mRadius / 3
        )
        initView(menuFunctionInfo)
    }

    val menuFunctionInfo: com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo?
        get() = mMenuFunctionInfo

    val startAngle: Float
        get() = mStartAngle

    val sweepAngle: Float
        get() = mSweepAngle

    /**
     * 画扇形
     *
     * @param canvas
     */
    private fun drawArc(canvas: Canvas) {
        canvas.save()

        //画白色轮廓
        var x = mOval
        var start = mStartAngle
        var sweep = mSweepAngle
        var paint = mPaint
        paint.color = Color.WHITE
        paint.alpha = STROKE_ALPHA
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
        // With useCenter true the arc is closed through the centre, so it draws a pie wedge rather
        // than a bare curve.
        canvas.drawArc(x, start, sweep, true, paint)

        //画内部扇形
        x = mOval
        start = mStartAngle
        sweep = mSweepAngle
        paint = mPaint
        paint.color = Color.BLACK
        paint.alpha = CONTENT_ALPHA
        paint.style = Paint.Style.FILL
        canvas.drawArc(x, start, sweep, true, paint)

        //清除中间的指定形状
        x = mInsideOval
        start = mStartAngle
        sweep = mSweepAngle
        paint = mPaint
        // CLEAR zeroes the pixels under the small wedge, cutting out the centre so only the band
        // from radius/3 to radius stays visible.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.strokeWidth = 3f
        paint.alpha = STROKE_ALPHA
        paint.style = Paint.Style.FILL_AND_STROKE
        canvas.drawArc(x, start, sweep, true, paint)

        //画外圈一圆圈阴影
        val centerX = mCenterX
        val y = mCenterY
        val radius = mRadius - 2

        paint = mPaint
        // The paint is shared, so the CLEAR mode must be removed here. Otherwise this circle, and
        // the first arcs of the next onDraw, would erase pixels instead of drawing them.
        paint.xfermode = null
        paint.color = Color.WHITE
        paint.alpha = OUTSIDE_CIRCLE_ALPHA
        paint.strokeWidth = 5f
        paint.style = Paint.Style.STROKE
        // The circle sits two pixels inside the radius with a 5-pixel stroke, so the stroke
        // reaches half a pixel past the edge of the wedge.
        canvas.drawCircle(centerX, y, radius.toFloat(), paint)
        canvas.restore()
    }

    private fun initView(menuFunctionInfo: com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo?) {
        // With no info no child is added, and onLayout then has nothing to place.
        if (menuFunctionInfo == null) {
            return
        }
        val view: ViewGroup = FrameLayout.inflate(
            context, ResourceUtils.getLayoutId(
                context,
                "a1_floatview_circle_menu_item"
            ), null
        ) as ViewGroup
        val redPoint: ImageView = view.findViewById(
            ResourceUtils.getResourceId(
                context,
                "iv_red_point"
            )
        )
        // The tag lets the red point be looked up later with findViewWithTag.
        redPoint.setTag(RED_POINT)
        val menuIcon: ImageView = view.findViewById(
            ResourceUtils.getResourceId(
                context,
                "iv_icon"
            )
        )
        val menuName: TextView = view.findViewById(
            ResourceUtils.getResourceId(
                context,
                "tv_name"
            )
        )
        setMenuIconRes(menuIcon, menuFunctionInfo.getFUNCTION_ICON())
        menuName.setText(menuFunctionInfo.getFUNCTION_NAME())
        // Only the exact string "1" shows the dot; any other value hides it but keeps its space in
        // the layout.
        redPoint.setVisibility(if ("1" == menuFunctionInfo.getHAS_RED_POINT()) View.VISIBLE else View.INVISIBLE)
        // The item itself is tagged with its function name, which identifies it among sibling
        // items.
        setTag(menuFunctionInfo.getFUNCTION_NAME())
        addView(view)
    }

    private fun setMenuIconRes(imageView: ImageView?, drawableIconId: String) {
        if (imageView != null) {
            val idDef = ResourceUtils.getDrawableId(context, "a1_sdk_floatview_user")
            // An empty icon string sets the default drawable directly. Otherwise Glide loads the
            // string and shows the same default while loading, on error, and when the model is
            // null.
            if (StringUtils.isNotEmpty(drawableIconId)) {
                val options: RequestOptions = RequestOptions()
                    .placeholder(idDef)
                    .error(idDef)
                    .fallback(idDef)
                    .centerCrop()
                    .fitCenter()
                Glide.with(context)
                    .load(drawableIconId)
                    .apply(options)
                    .into(imageView)
            } else {
                imageView.setImageResource(idDef)
            }
        }
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A radius of 0 or less draws nothing, and onLayout skips placement under the same
        // condition.
        if (mRadius > 0) {
            // The offscreen layer keeps the CLEAR step in drawArc from erasing anything drawn
            // behind this view.
            val saveLayer = canvas.saveLayer(
                0f, 0f, canvas.width.toFloat(),
                canvas.height.toFloat(), null,
                Canvas.MATRIX_SAVE_FLAG or Canvas.CLIP_SAVE_FLAG or Canvas.HAS_ALPHA_LAYER_SAVE_FLAG or Canvas.FULL_COLOR_LAYER_SAVE_FLAG or Canvas.CLIP_TO_LAYER_SAVE_FLAG
            )

            //画扇形
            drawArc(canvas)
            canvas.restoreToCount(saveLayer)
        }
    }

    protected override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount > 0 && mRadius > 0) {
            val child = getChildAt(0)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // The child centre lies on the middle angle at (radius/3)*2.15, about 0.72 of the
            // radius. For example, radius 300, start 0 and sweep 90 give angle 45 and distance
            // 215, so the child centre is at about (cx+152, cy+152).
            val angle = mStartAngle + mSweepAngle / 2
            val childCenterX = (mCenterX + (mRadius / 3) * 2.15 * Math.cos(angle * Math.PI / 180)).toInt()
            val childCenterY = (mCenterY + (mRadius / 3) * 2.15 * Math.sin(angle * Math.PI / 180)).toInt()
            child.layout(
                childCenterX - childWidth / 2,
                childCenterY - childHeight / 2,
                childCenterX + childWidth / 2,
                childCenterY + childHeight / 2
            )
        }
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view takes the spec sizes whatever their mode, so under UNSPECIFIED it can measure
        // as 0; the children are measured with the same specs.
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * 更新圆心点和角度
     */
    fun updatePosition(
        x: Float, y: Float, startAngle: Float,
        sweepAngle: Float
    ) {
        LogHelper.i(
            TAG, "updatePosition startAngle=" + startAngle
                    + " sweepAngle=" + sweepAngle
        )
        mCenterX = x
        mCenterY = y
        mStartAngle = startAngle
        mSweepAngle = sweepAngle
        // The ovals are rebuilt because drawArc reads them, not the centre fields.
        mOval = RectF(
            mCenterX - mRadius, mCenterY - mRadius,
            mCenterX + mRadius, mCenterY + mRadius
        )
        mInsideOval = RectF(
            mCenterX - mRadius / 3, mCenterY - mRadius / 3,
            mCenterX + mRadius / 3, mCenterY + mRadius / 3
        )
        // requestLayout triggers onLayout, which moves the child to the new middle angle.
        requestLayout()
    }

    companion object {
        const val TAG = "MenuItem"
        /**
         * The alpha values out of 255 are: content 178, stroke 10 and outer circle 26.
         */
        const val CONTENT_ALPHA = 89 * 2 //内容区域透明度
        const val STROKE_ALPHA = 10 //勾边颜色透明度
        const val OUTSIDE_CIRCLE_ALPHA = 10 * 2 + 6 //最外面圆圈阴影

        const val RED_POINT = "RED_POINT"
    }
}
