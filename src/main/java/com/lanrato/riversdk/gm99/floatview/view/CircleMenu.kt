package com.lanrato.riversdk.gm99.floatview.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import com.lanrato.riversdk.floatview.callback.MenuItemClickListener
import com.lanrato.riversdk.floatview.callback.MenuStateListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import kotlin.math.atan2
import kotlin.math.roundToInt

class CircleMenu(context: Context, mRadius: Float) : FrameLayout(context), View.OnClickListener {
    companion object {
        private const val TAG = "CircleMenu"
        private const val MENU_CONTAINER = "MENU_CONTAINER"
        const val CLOSE = "CLOSE"
        private const val CLOSE_BG = "CLOSE_BG"
        private const val RED_POINT = "RED_POINT"
    }

    /**
     * The rudius of outer circle
     */
    var mRadius: Float = mRadius

    private val mMenuItemContainer: FrameLayout by lazy { FrameLayout(context) }
    /**
     * This is assigned in init(), which the init block calls, so it is always set once the
     * constructor returns.
     */
    private lateinit var mCloseViewBG: CloseViewBG
    private val mCloseView: ImageView by lazy { ImageView(context) }

    // Calculate the relative position to the center
    private var mCenterX: Float = 0.toFloat()
    private var mCenterY: Float = 0.toFloat()

    /**
     * This is the baseline angle in degrees. Screen y points down, so angles grow clockwise and
     * 270 is straight up.
     */
    private var OFFSET = 270f // Calculate the baseline angle
    /**
     * getSweepAngle() resets this to 6 or 8; buildMenu() pads the container up to this count.
     */
    private var MENU_ITEM_MAX_SIZE = 8 // maxnum of children

    /**
     * This is 360 divided by the slot count: 45 for 8 slots, 60 for 6.
     */
    private var SWEEP_ANGLE = 45f // Each of the menuItem occupies the angle also is the offset angles
    private val mMenuInfoArrayList = ArrayList<MenuFunctionInfo>()
    private var mPosition = 1 // menu location

    private var mMenuStateChangeListener: MenuStateListener? = null

    /**
     * Set MenuStateChangeListener
     *
     * @param menuStateChangeListener
     * @return void
     */
    fun setMenuStateChangeListener(menuStateChangeListener: MenuStateListener?) {
        mMenuStateChangeListener = menuStateChangeListener
    }

    /**
     * Return the count of MenuInfo
     *
     * @return int
     */
    val menuItemCount: Int
        get() = mMenuInfoArrayList.size

    init {
        setPadding(0, 0, 0, 0)
        //将ViewGroup的onDraw方法执行起来；（FrameLayout默认情况下未复写onDraw方法）
        setWillNotDraw(false)
        // At construction nothing has been measured yet, so this runs on zero sizes;
        // updatePosition() recomputes the center later.
        initCenterPosition(mPosition)
        init()
    }

    /**
     * Build menuItem
     *
     * @param menuItemInfos menuItem info to be add
     * @param offset Menu offset
     * @return void
     */
    private fun buildMenu(menuItemInfos: List<MenuFunctionInfo>, offset: Float) {
        // One placeholder sits just before the baseline. Then come the items, then placeholders
        // until the circle is full. For example, with 3 items, a sweep of 60 and offset 0, the
        // placeholder starts at 210, the items at 270, 330 and 390, and two placeholders at 450
        // and 510.
        var startAngle = OFFSET - SWEEP_ANGLE
        // placeholder item without menu info
        mMenuItemContainer.addView(buildMenuItemView(startAngle - offset, SWEEP_ANGLE, null))
        startAngle += SWEEP_ANGLE
        for (menuItemInfo in menuItemInfos) {
            val menuItem = buildMenuItemView(startAngle - offset, SWEEP_ANGLE, menuItemInfo)
            mMenuItemContainer.addView(menuItem)
            startAngle += SWEEP_ANGLE
        }

        val childCount = mMenuItemContainer.childCount
        // Nothing is padded when the items already fill or exceed the slot count.
        if (MENU_ITEM_MAX_SIZE - childCount > 0) {
            for (i in 0 until MENU_ITEM_MAX_SIZE - childCount) {
                // fill the rest of the circle with placeholder items
                mMenuItemContainer.addView(buildMenuItemView(startAngle - offset, SWEEP_ANGLE, null))
                startAngle += SWEEP_ANGLE
            }
        }

        requestLayout()
    }

    /**
     * Build menuItem
     *
     * @param startAngle Menu's start angle
     * @param sweepAngle This MenuItem occupies the angle
     * @param menuItemInfo MenuItem info
     * @return android.view.View
     */
    private fun buildMenuItemView(startAngle: Float, sweepAngle: Float, menuItemInfo: MenuFunctionInfo?): View {
        LogHelper.i(TAG, "buildMenuItem name=" + menuItemInfo?.FUNCTION_NAME + " startAngle=" + startAngle + " sweepAngle=" + sweepAngle)
        val view = MenuItemView(context, mRadius, mCenterX, mCenterY, startAngle, sweepAngle, menuItemInfo)
        view.layoutParams = FrameLayout.LayoutParams(-2, -2)
        return view
    }

    /**
     * Calculate the angle that sector occupy where does n points would equally divide a circle
     *
     * @param menuSize Menu's num
     * @return Int
     */
    private fun getSweepAngle(menuSize: Int): Int {
        // This has a side effect: it changes how many slots buildMenu() fills. For example, 5
        // items give 8 slots of 45 degrees; 4 items give 6 slots of 60 degrees.
        MENU_ITEM_MAX_SIZE = if (menuSize >= 5) 8 else 6
        return 360 / MENU_ITEM_MAX_SIZE
    }

    /**
     * Hide the menu
     *
     * @return void
     */
    private fun hideMenu() {
        val childCount = mMenuItemContainer.childCount
        var offset = 0
        // Children fade out in reverse order, each 50 ms after the one before. The first child
        // starts last, so only it gets the listener. For example, with 8 children it starts at 350
        // ms and ends at 500 ms. With an empty container no animation runs, so onMenuHide never
        // fires.
        for (i in childCount downTo 1) {
            val view = mMenuItemContainer.getChildAt(i - 1)
            val hideAnimation = AlphaAnimation(1.0f, 0.0f)
            // fillAfter keeps the views at alpha 0 until the visibility change below.
            hideAnimation.fillAfter = true
            hideAnimation.duration = 150
            hideAnimation.startOffset = offset.toLong()
            //the last menuItem
            if (i == 1)
                hideAnimation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationStart(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        this@CircleMenu.visibility = View.GONE
                        mMenuItemContainer.visibility = View.GONE
                        mCloseView.visibility = View.GONE
                        mCloseViewBG.visibility = View.GONE

                        mMenuStateChangeListener?.onMenuHide()
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
            view.startAnimation(hideAnimation)
            offset += 50
        }
    }

    /**
     * Initialize the menu container and close button
     *
     * @return void
     */
    private fun init() {
        mMenuItemContainer.layoutParams = FrameLayout.LayoutParams(-1, -1)
        mMenuItemContainer.tag = MENU_CONTAINER
        mMenuItemContainer.visibility = View.GONE
        this.addView(mMenuItemContainer)
        this.addView(initCloseBG(context))
        this.addView(initCloseView(context))
        invalidate()
    }

    /**
     * @Description： Init the center position
     * @param menuPosition
     */
    private fun initCenterPosition(menuPosition: Int) {
        // Integer division. For example, a measured width of 300 gives a half of 150. Position 1
        // puts the center at 50; any other position puts it at 250, a third of the half width in
        // from the right edge.
        val parentWidth = measuredWidth / 2
        val parentHeight = measuredHeight / 2
        mCenterX = if (menuPosition == 1)
            (parentWidth / 3).toFloat()
        else
            (parentWidth * 2 - parentWidth / 3).toFloat()
        mCenterY = parentHeight.toFloat()
    }

    /**
     * Init the CloseViewBG
     * Set tag
     * Set layoutParams
     *
     * @param context
     * @return CloseViewBG
     */
    private fun initCloseBG(context: Context): CloseViewBG {
        // The background circle is a third of the outer radius.
        mCloseViewBG = CloseViewBG(context, mRadius / 3, mCenterX, mCenterY)
        mCloseViewBG.tag = CLOSE_BG
        mCloseViewBG.layoutParams = ViewGroup.LayoutParams(-2, -2)
        return mCloseViewBG
    }

    /**
     * Init CloseBtn
     *
     * @param context
     * @return android.widget.ImageView
     */
    private fun initCloseView(context: Context): ImageView {
        mCloseView.setImageResource(ResourceUtils.getDrawableId(context, "a1_sdk_floatview_close"))
        mCloseView.tag = CLOSE
        val sideSize = DisPlayUtil.toDp(context, 50)
        mCloseView.layoutParams = ViewGroup.LayoutParams(sideSize, sideSize)
        mCloseView.setOnClickListener(this)
        return mCloseView
    }

    /**
     * According to the angle that users clicked, if the angle of users clicked is inner the start angle and angle the menu occupy, it would return this menuItem
     * otherwise return null.For each the MenuItem view in the container,seek the start angle and angle the menu occupy to match the view
     *
     * @param userClickedAngle The angle that user clicked
     * @return MenuFunctionInfo
     */
    private fun selectArea(userClickedAngle: Float): MenuFunctionInfo? {
        val count = mMenuItemContainer.childCount
        if (count > 0) {
            for (i in 0 until count) {
                // Every child is cast to MenuItemView, so only such views may be added to the
                // container. The first sector whose range holds the angle wins. A placeholder
                // returns null, so clicks on it do nothing.
                val menuItemView = mMenuItemContainer.getChildAt(i) as MenuItemView
                //The start angle of this menuItem occuppies
                val currentItemStartAngle = menuItemView.startAngle
                //The end angle of this menuItem occuppies
                val currentItemEndAngle = currentItemStartAngle + menuItemView.sweepAngle
                //if the straight which is determinated by the angle connecting with outer circle ,could crossover this sector,it would be selected
                if (userClickedAngle >= currentItemStartAngle && userClickedAngle < currentItemEndAngle) {
                    return menuItemView.menuFunctionInfo
                }
            }
        }
        return null
    }

    /**
     * Show the menu
     *
     * @return void
     */
    private fun showMenu() {
        // The listener is told before the views become visible.
        mMenuStateChangeListener?.onMenushow()

        visibility = View.VISIBLE
        mCloseView.visibility = View.VISIBLE
        mCloseViewBG.visibility = View.VISIBLE
        mMenuItemContainer.visibility = View.VISIBLE
        val count = mMenuItemContainer.childCount

        var viewOffset = 0
        if (count > 0) {
            for (i in 0 until count) {
                val itemView = mMenuItemContainer.getChildAt(i)
                val mhideAnimation = AlphaAnimation(0.0f, 1.0f)
                mhideAnimation.fillAfter = true
                mhideAnimation.duration = 150
                mhideAnimation.startOffset = viewOffset.toLong()
                itemView.startAnimation(mhideAnimation)
                viewOffset += 50
            }
        }
    }

    /**
     * Update menu view according to the position
     *
     * @param menuPosition
     * @return void
     */
    private fun updateMenuItemView(menuPosition: Int) {
        var outOfLeft = false
        var outOfRight = false
        val count = mMenuItemContainer.childCount
        LogHelper.i(TAG, "updateMenuItemView count=$count")
        SWEEP_ANGLE = getSweepAngle(mMenuInfoArrayList.size).toFloat()//more then 4 items,it's 8 items now
        LogHelper.i(TAG, "updateMenuItemView SWEEP_ANGLE=$SWEEP_ANGLE")
        var start = OFFSET - SWEEP_ANGLE
        LogHelper.i(TAG, "updateMenuItemView startAngle=$start")
        if (count > 0) {
            for (i in 0 until count) {
                var index: Int
                // The flags depend only on the position and the item count, so they are the same
                // for every child.
                if (menuPosition == 1) {
                    if (menuItemCount >= 4) {
                        outOfLeft = true
                    }
                    index = i
                } else {
                    if (menuItemCount != 4) {
                        outOfRight = true
                    }
                    // For any position other than 1, children are walked backwards, so the last
                    // child takes the first angle.
                    index = count - 1 - i
                }
                val itemView = mMenuItemContainer.getChildAt(index) as MenuItemView

                //position 1 with at least 4 items, or other position without exactly 4 items
                if (outOfLeft || outOfRight) {
                    itemView.updatePosition(mCenterX, mCenterY, start - SWEEP_ANGLE / 2, SWEEP_ANGLE)
                } else {
                    itemView.updatePosition(mCenterX, mCenterY, start, SWEEP_ANGLE)
                }
                start += SWEEP_ANGLE
            }
        }
    }

    /**
     * Update out circle offset angle by position
     *
     * @param menuPos Menu's position
     * @return void
     */
    private fun updateOffetAngle(menuPos: Int) {
        // Any position other than 1 takes the current SWEEP_ANGLE as its baseline, so this relies
        // on a sweep already set by addMenuItem().
        OFFSET = if (menuPos == 1) {
            270F
        } else {
            menuItemCount
            SWEEP_ANGLE
        }
    }

    /**
     * According to the x and y of coordinate, and judge which area user clicked
     * 計算方式 : 透過點選到的x y 與 原點(0,0) 所構成的線段與 原點和x軸方向平行線構成的夾角(小學幾何)
     *
     * @param x X of coordinate
     * @param y Y of coordinate
     * @return MenuFunctionInfo
     */
    private fun whichSector(x: Double, y: Double): MenuFunctionInfo? {
        // atan2 gives [-PI, PI], and rounding to whole degrees happens here. For example, a click
        // straight above the center gives -90.
        var userClickedAngle = (atan2(y, x) / Math.PI * 180.0).roundToInt().toFloat() //arctan return [-PI,PI],to convert to degree,multiplies the rad by 180 and divide with PI
        if (mPosition == 1) {
            // Position 1 always adds 360, giving [180, 540]. This matches sectors built from a
            // baseline of 270, whose angles run past 360. For example, -90 becomes 270.
            userClickedAngle += 360F
        } else {
            if (userClickedAngle < 0F) {
                userClickedAngle += 360F
            }
        }
        LogHelper.i(TAG, "whichSector arg=$userClickedAngle")
        //calculate the angle of current area which user clicked
        return selectArea(userClickedAngle)
    }

    /**
     * Add menu items
     * 1st.Replace the stored menu infos
     * 2nd.Calculate the angle of menu
     * 3rd.Build the menu and add to the container
     *
     * @param infos MenuItem list
     * @return void
     */
    fun addMenuItem(infos: List<MenuFunctionInfo>?) {
        // A null list leaves the current items untouched.
        if (infos != null) {
            mMenuInfoArrayList.clear()
            mMenuInfoArrayList.addAll(infos)
            mMenuItemContainer.removeAllViews()

            val menuCount = mMenuInfoArrayList.size
            //menuCount >= 5 to 8 items
            SWEEP_ANGLE = getSweepAngle(menuCount).toFloat()
            val offset = SWEEP_ANGLE
            // With 4 or more items, every sector shifts back by half a sweep. For example, 4 items
            // give a sweep of 60 and an offset of 30.
            if (menuCount >= 4) {
                buildMenu(mMenuInfoArrayList, offset / 2)
            } else {
                buildMenu(mMenuInfoArrayList, 0.0f)
            }
        }
    }

    fun hide() {
        hideMenu()
    }

    override fun onClick(v: View) {
        // The click is tracked before any listener runs.
        RiverDataMonitor.getInstance().trackViewClick(this, v)

        if (v == mCloseView) {
            // Closing is reported through the item listener, with the tag "CLOSE" and an empty
            // info.
            mListener?.onMenuItemClick(mCloseView.tag.toString(), MenuFunctionInfo())
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val closeView = findViewWithTag<View>(CLOSE)
        if (closeView == null || closeView.visibility == View.GONE || childCount < 1) {
            return
        } else {
            val closeWidth = closeView!!.measuredWidth
            val closeHeight = closeView.measuredHeight
            // The close button is centered on the menu center, whatever place the FrameLayout gave
            // it.
            closeView.layout(mCenterX.toInt() - closeWidth / 2, mCenterY.toInt() - closeHeight / 2, mCenterX.toInt() + closeWidth / 2,
                    mCenterY.toInt() + closeHeight / 2);
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // A wrapped width is 4/3 of the radius, so a radius of 150 gives 200. A wrapped height is
        // 2 × 150 + 10 = 310. When neither dimension wraps, the size from super stands.
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) { //wrap content
            setMeasuredDimension((mRadius + mRadius / 3).roundToInt(), defaultHeight)
            // Here is the size of the width of wrap content
        } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension((mRadius + mRadius / 3).roundToInt(), heightSize)
        } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, defaultHeight)
        }
    }

    private val defaultWidth: Int
        get() = if (mMenuInfoArrayList.size <= 3) {
            (mRadius / 1.0f).roundToInt()
        } else {
            (mRadius + mRadius / 3).roundToInt()
        }

    private val defaultHeight: Int
        get() = 2 * mRadius.roundToInt() + 10

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // Coordinates are taken relative to the menu center, the origin whichSector()
                // measures angles from.
                val x = (event.x - mCenterX).toDouble()
                val y = (event.y - mCenterY).toDouble()
                val menuFunctionInfo = whichSector(x, y)
                menuFunctionInfo?.let {
                    mListener?.onMenuItemClick(it.FUNCTION_NAME, it)
                }

            }
            else -> {
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what lets this view receive
        // ACTION_UP.
        return true
    }

    private var mListener: MenuItemClickListener? = null

    /**
     * @Description： 设置事件监听器
     * @param listener
     */
    fun setOnMenuItemClickListener(listener: MenuItemClickListener?) {
        mListener = listener
    }

    /**
     * Update red point state
     * @param menuFunctionInfo
     */
    fun setRedPointState(menuFunctionInfo: MenuFunctionInfo?) {
        menuFunctionInfo?.let {
            // Item views are found by their FUNCTION_NAME tag; only a ViewGroup can hold the red
            // point.
            val menuItemView = mMenuItemContainer.findViewWithTag<View>(it.FUNCTION_NAME)
            if (menuItemView is ViewGroup) {
                val redPointlayout = menuItemView!!.findViewWithTag<View>(RED_POINT)
                // Only "1" shows the point. Any other value, null included, hides it but keeps its
                // space.
                redPointlayout.visibility = if ("1" == menuFunctionInfo.HAS_RED_POINT) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    fun show() {
        showMenu()
    }

    /**
     * To update the menu position
     *
     * @param position
     */
    fun updatePosition(position: Int) {
        //1st.update the center position
        initCenterPosition(position)
        //2nd.update the offset in the menu
        updateOffetAngle(position)
        //3rd.update the menuItem View
        updateMenuItemView(position)
        //4th.update the closeviewBG center
        mCloseViewBG.updatePosition(mCenterX, mCenterY)
        //5th.remember the menu position
        mPosition = position
        // mPosition is stored only after the new center and angles exist, because whichSector()
        // reads it for every later click.
        this.requestLayout()
    }
}
