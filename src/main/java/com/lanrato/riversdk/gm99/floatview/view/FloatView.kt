/*
 * Shows a draggable floating button inside an Activity, with a circular menu beside it and a
 * drop-zone bar that closes the button when the button is dropped on it. The constructor reads the
 * content area size and creates or reuses a full-size container in the decor view. It then adds
 * the hidden bar, this view, the logo and the menu, and restores the saved side. Touch events
 * drive the interaction: a press records the grab offset, a move past a threshold drags the button
 * and shows the bar, and a release does one of three things. It closes the button in the drop
 * zone, or toggles the menu on a tap, or snaps the button to an edge and saves its position. After
 * a delay, a posted runnable tucks the logo half out of sight. The flags mIsShowMenu, mIsCling,
 * mIsShowing and mPosition (1 = left, 2 = right) are shared by all these paths. After destroy,
 * mIsDestroy turns show, hide, changeMenuState and moveLogo into no-ops.
 */
package com.lanrato.riversdk.gm99.floatview.view

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Build
import android.util.TypedValue
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.SpUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.floatview.view.FloatLogo
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeChangedListener
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher
import com.lanrato.riversdk.floatpresenter.FloatViewPresenter
import com.lanrato.riversdk.floatview.callback.MenuItemClickListener
import com.lanrato.riversdk.floatview.callback.MenuStateListener

/**
 * mActivity supplies the window whose decor view hosts every view added here, and mFunctionInfo
 * supplies the logo image URL and the menu entries; the class listens to its own size watcher, the
 * menu's show/hide events and menu item clicks.
 */
class FloatView(
    var mActivity: Activity,
    var mFunctionInfo: FunctionInfo
) : FrameLayout(mActivity), ViewSizeChangedListener, MenuStateListener, MenuItemClickListener {
    /**
     *  view status
     */
    private var mIsDestroy = false
    /**
     * Set true once a drag passes MOVE_DISTANCE; cleared on release, hide, destroy and when the
     * menu shows.
     */
    private var mIsMove = false
    /**
     * True while the logo sits half-hidden at an edge after clingBoundaryRunnable; while it is
     * true, the next tap only restores the full logo instead of toggling the menu.
     */
    private var mIsCling = false
    private var mIsShowing = false
    private var mIsShowMenu = false
    /**
     * Set when the logo is dropped on the hidden bar; while it is true, onConfigurationChanged
     * does not re-show the view.
     */
    private var mIsCloseUntilNextOpen = false
    /**
     * Set only in landscape on API 28+ when the root reports a display cutout; needAdjustToLeft
     * and needAdjustToRight return false without it.
     */
    private var needAdaptNorchScreen = false
    /**
     * Kept so destroy can disable the sensor listener created in judgeNeedAdaptNorchScreen.
     */
    private var orientationEventListener: OrientationEventListener? = null
    private val mPresenter = FloatViewPresenter()
    private lateinit var mMenuView: CircleMenu
    private var mWatcher: ViewSizeWatcher? = null
    private lateinit var mMenuParams: LayoutParams
    /**
     * Touch point inside this view at ACTION_DOWN; subtracting it from the raw pointer position
     * keeps the grabbed spot under the finger while dragging.
     */
    private var mTouchStartX = -1f
    private var mTouchStartY = 0f
    /**
     * Latest pointer position in container coordinates, set on every touch event.
     */
    private var mNowX = 0f
    private var mNowY = 0f
    private lateinit var mFloatViewParams: LayoutParams
    /**
     * Size of the activity content area, with width and height swapped so they match the current
     * orientation; every margin clamp and edge snap uses these.
     */
    private var mScreenWidth = 0
    private var mScreenHeigh = 0
    private lateinit var mRootView: FrameLayout
    private var mPosition = 1 // 1: 左边, 2: 右边

    private val RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics) // half widget of circle indicator
    private lateinit var mFloatLogo: FloatLogo
    /**
     * Start and end Y of the last moveLogo animation made to fit the menu; show and onMenuHide
     * animate back from end to start, and -1 means there is no return pending.
     */
    private var mMoveStartY = -1
    private var mMoveEndY = -1
    private lateinit var mActivityContentView: ViewGroup
    private lateinit var mHiddenBar: HiddenBar

    /**
     * The view stays GONE until show is called; the screen size is read first because addAllViews
     * uses mScreenWidth to pick the starting side.
     */
    init {
        LogHelper.i(TAG, "FloatView functionInfo=${StringUtils.format(mFunctionInfo)}")
        this.visibility = GONE
        getSreenSize()
        addAllViews()
    }

    private fun addAllViews() {
        // Every child added below goes into this container, so their margins are measured from its
        // top-left corner, inside the status and navigation bar margins.
        mRootView = getFloatViewContentView(mActivity.window.decorView as FrameLayout)
        // Must run after mRootView is set because it reads the container's insets, and before the
        // side is chosen because needAdjustToRight depends on the flag it sets.
        judgeNeedAdaptNorchScreen()// 判断是否需要适配凹口屏
        initHiddenBar()//拖拽移动完成显示删除入口
        mFloatViewParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // FrameLayout draws later children on top, so the hidden bar is added first, then this
        // button, then the menu in initMenu.
        mRootView.addView(this, mFloatViewParams)
        initLogo() // init logo
        initMenu() // init menu for ui show or hide
        // set position
        val lastPosition = SpUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0)
        val position = if (lastPosition > mScreenWidth / 2 || needAdjustToRight()) {
            2
        } else {
            1
        }
        setFloatViewPosition(position)
    }

    /**
     * 菜单显示的时候，点击悬浮窗图标则是弹窗关闭功能
     */
    private fun changeMenuState() {
        // After destroy, neither the menu nor the statistics report is touched.
        if (mIsDestroy) { //悬浮窗关闭的时候，禁止请求
            return
        }
        // The first tap on a half-hidden logo only restores the full logo (state 1) and consumes
        // the tap.
        if (mIsCling) {
            mIsCling = false
            mFloatLogo.setState(1)
            return
        }
        // isOpenMenu may start a moveLogo animation and return false; the last frame of that
        // animation calls changeMenuState again, and this time the check passes.
        if (!isOpenMenu()) {
            return
        }

        if (mIsShowMenu) {
            mIsShowMenu = false
            mMenuView.hide()
            mPresenter.reportStatistic(mActivity, "1", "隐藏浮层", "hide_window")
        } else {
            mIsShowMenu = true
            // The menu is positioned before it is shown, so it appears centered on the logo's
            // current Y.
            updateMenuPosition()
            mMenuView.show()
            mPresenter.reportStatistic(mActivity, "1", "打开浮层", "open_window")
        }
    }

    /**
     * dispose watcher
     */
    private fun disposeWatcher() {
        mWatcher?.dispose()
        mWatcher = null
    }

    /**
     * 在DecorView中增加一个悬浮窗的容器View,边距为statusbar高度和虚拟按键高度
     */
    private fun getFloatViewContentView(decorView: FrameLayout): FrameLayout {
        // The container is looked up by resource id first, so repeated FloatViews share one
        // container instead of stacking new ones in the decor view.
        var floatViewContent = decorView.findViewById<FrameLayout>(
            ResourceUtils.getResourceId(
                mActivity,
                "a1_floatview_contentview_id"
            )
        )
        if (floatViewContent != null) {
            return floatViewContent
        }
        floatViewContent = FrameLayout(mActivity)
        floatViewContent.id = ResourceUtils.getResourceId(mActivity, "a1_floatview_contentview_id")
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The top and bottom margins keep the container clear of visible system bars; the logo,
        // menu and bar coordinates are all relative to this area.
        if (DisPlayUtil.isStatusBarVisible(mActivity)) {
            params.topMargin = DisPlayUtil.getStatusHeight(mActivity)
        }
        if (DisPlayUtil.isSupportNavBar(mActivity)) {
            if (DisPlayUtil.isNavBarVisible(mActivity)) {
                params.bottomMargin = DisPlayUtil.getNavBarHeight(mActivity)
            }
        }
        floatViewContent.layoutParams = params
        decorView.addView(floatViewContent)
        return floatViewContent
    }

    /**
     * get widget of screen
     */
    private fun getSreenSize() {
        try {
            mActivityContentView = mActivity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
            val width = mActivityContentView.width
            val height = mActivityContentView.height
            val isPortrait = DisPlayUtil.isScreenPortrait(mActivity)
            // Width is taken as the dimension that fits the orientation: in landscape, a content
            // view reporting 1080x2340 gives mScreenWidth 2340 and mScreenHeigh 1080.
            if (!isPortrait && width < height) {
                mScreenWidth = height
                mScreenHeigh = width
            } else if (isPortrait && width > height) {
                mScreenWidth = height
                mScreenHeigh = width
            } else {
                mScreenWidth = width
                mScreenHeigh = height
            }
        } catch (e: java.lang.Exception) {
            LogHelper.e(TAG, "getSreenSize error:" + e.message)
            val size = DisPlayUtil.getRealScreenSize(mActivity)
            mScreenWidth = size[0]
            mScreenHeigh = size[1]
        }
    }

    private fun hideBar() {
        mHiddenBar.visibility = GONE
    }

    /**
     * 初始化HiddenBar
     */
    private fun initHiddenBar() {
        // The bar is created hidden and only made visible by showBar during a drag.
        mHiddenBar = HiddenBar(mActivity)
        val lp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        mRootView.addView(mHiddenBar, lp)
        mHiddenBar.visibility = GONE
    }

    /**
     * init logo for float view
     */
    private fun initLogo() {
        // The logo size set here is the value every later calculation reads back through
        // getParams().getLogoParams() and converts with DisPlayUtil.toDp.
        val builder = FloatLogo.LogoBuilder()
        builder.setLogoResName("a1_sdk_floatview_logo")
        builder.setLogoParams(50)
        builder.setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
        builder.setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
        builder.setRedPointPicResName("a1_sdk_floatview_redpoint")
        builder.setRedPointMargin(5)
        builder.setRedPointParams(7)
        builder.setLogoImgUrl(mFunctionInfo.sdk_icon)
        mFloatLogo = builder.build(mActivity)
        this.addView(mFloatLogo)
    }

    /**
     * init menu for circle indicator
     */
    private fun initMenu() {
        // RADIUS (110dp converted to pixels) is passed to the menu.
        mMenuView = CircleMenu(mActivity, RADIUS)
        initMenuData()
        mMenuView.setOnMenuItemClickListener(this)
        mMenuView.setMenuStateChangeListener(this)
        mMenuView.setVisibility(View.GONE)
        mMenuParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        mRootView.addView(mMenuView, mMenuParams)
        // The menu is measured once with UNSPECIFIED specs, so getMeasuredHeight and
        // getMeasuredWidth hold values for isOpenMenu and updateMenuPosition before the menu has
        // ever been laid out.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        mMenuView.measure(widthSpec, heightSpec)
    }

    /**
     * 初始化菜单数据
     */
    private fun initMenuData() {
        // Entries are only added while the menu holds at most one item, so calling this again does
        // not duplicate the function list.
        if (mMenuView.menuItemCount <= 1) {
            mMenuView.addMenuItem(mFunctionInfo.function_lists)
        }
    }

    /**
     * watch ui screen for landscape for portrait
     */
    private fun initWatcher() {
        // The watcher is created lazily here (from show) and disposed in hide, so it exists only
        // while the button is shown.
        if (mWatcher == null) {
            mWatcher = ViewSizeWatcher(mActivityContentView)
            mWatcher!!.setOnViewSizeChangedListener(this)
            mWatcher!!.setup()
        }
    }

    /**
     * Drop-zone test: the left margin must lie within half the hidden area width of the screen
     * center, and the top margin between 0 and the area height. For example, width 1080 and area
     * 200 accept left margins 440..640; a hit hides the view and reports the close state to the
     * presenter.
     */
    private fun isHideLogo(): Boolean {
        val leftMargin: Int = mFloatViewParams.leftMargin
        val center: Int = mScreenWidth / 2

        if ((leftMargin < center - mHiddenBar.getHiddenAreaWidth() / 2)) {
            return false
        }
        if ((mFloatViewParams.leftMargin > center + mHiddenBar.getHiddenAreaWidth() / 2)) {
            return false
        }
        if ((mFloatViewParams.topMargin < 0)) {
            return false
        }
        if ((mFloatViewParams.topMargin > mHiddenBar.getHiddenAreaHeight())) {
            return false
        }
        hide()
        mIsCloseUntilNextOpen = true
        mPresenter.setCloseState(mIsCloseUntilNextOpen)
        return true
    }

    /**
     * 判断是否可以打开菜单，图标也要保持一定的空间于上下
     */
    private fun isOpenMenu(): Boolean {
        // The icon size is needed because the menu is centered on the logo's center, not on its
        // top edge.
        val iconSize: Int = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
        // Half the menu must fit above the logo center. With a menu height of 600 and an icon of
        // 50, the top must be at least 275; from 100, the logo animates 100→275 and the menu opens
        // at the end of that animation.
        if ((mFloatViewParams.topMargin < mMenuView.getMeasuredHeight() / 2 - iconSize / 2)) {
            moveLogo(
                mFloatViewParams.topMargin,
                mMenuView.getMeasuredHeight() / 2 - iconSize / 2, true
            )
            return false
        }

        // Mirror check at the bottom: the logo is animated up so that half the menu fits below it
        // before opening.
        if (
            (mFloatViewParams.topMargin > mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - iconSize / 2)
        ) {
            moveLogo(
                mFloatViewParams.topMargin,
                mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - iconSize / 2, true
            )
            return false
        }
        return true
    }

    /**
     * judge float logo float position
     */
    private fun judgeLogoPosition() {
        // The left half of the screen (left margin below center) counts as side 1, and anything
        // else as side 2.
        val center: Int = mScreenWidth / 2
        mPosition = if ((center > mFloatViewParams.leftMargin)) {
            1
        } else {
            2
        }
    }

    /**
     * rootWindowInsets is null until the view is attached; in that case the method returns without
     * setting the flag or creating a listener.
     */
    private fun judgeNeedAdaptNorchScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!DisPlayUtil.isScreenPortrait(mActivity)) {
                val rootWindowInsets = mRootView.rootWindowInsets ?: return
                val displayCutout = rootWindowInsets.displayCutout ?: return
                // A cutout inset on the left puts the button on the right (2), away from the
                // cutout.
                mPosition = if (displayCutout.safeInsetLeft > 0) {
                    2
                } else {
                    1
                }
                needAdaptNorchScreen = true
                // Device orientations of 1..179 degrees map to side 1 and all others to side 2;
                // the button is only moved when the mapped side differs from the previous reading,
                // not on every sensor update.
                val listener =
                    object : OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
                        var floatLogoPosition: Int = mPosition
                        var lastPosition: Int = floatLogoPosition

                        override fun onOrientationChanged(orientation: Int) {
                            if (orientation == ORIENTATION_UNKNOWN) {
                                return
                            }

                            floatLogoPosition = if (orientation in 1..179) {
                                1
                            } else {
                                2
                            }

                            if (lastPosition != floatLogoPosition) {
                                setFloatViewPosition(floatLogoPosition)
                            }

                            lastPosition = floatLogoPosition
                        }
                    }
                orientationEventListener = listener
                // When the sensor cannot report orientation, the listener is kept but stays
                // disabled, so the side chosen above stays fixed.
                if (listener.canDetectOrientation()) {
                    LogHelper.d(TAG, "Can detect orientation")
                    listener.enable()
                } else {
                    LogHelper.d(TAG, "Cannot detect orientation")
                    listener.disable()
                }
            }
        }
    }

    /**
     * 打开菜单时候，先移动位置
     */
    private fun moveLogo(startY: Int, endY: Int, isOpenMenu: Boolean) {
        if (mIsDestroy) {
            return
        }
        // Recorded so show or onMenuHide can later animate the logo back from endY to startY.
        mMoveStartY = startY
        mMoveEndY = endY
        val animator = ValueAnimator.ofInt(startY, endY)
        //为ValueAnimator添加动画过程监听器
        animator.addUpdateListener(AnimatorUpdateListener { animation ->
            //获取当前值
            val value: Int = animation.animatedValue as Int
            // 设置当前控件View的y
            mFloatViewParams.topMargin = value
            // 更新界面
            setLayoutParams(mFloatViewParams)
            // Only the final frame acts. Reverse moves pass isOpenMenu=false, so returning the
            // logo to its place does not toggle the menu again.
            if (value == endY) {
                // 切换菜单的状态
                if (isOpenMenu) {
                    changeMenuState()
                }
            }
        })
        animator.setDuration(800)
        animator.setTarget(this)
        animator.start()
    }

    /**
     * True only when the landscape cutout flag is set and this view's insets report a cutout on
     * the right, which sends the logo to the left edge.
     */
    private fun needAdjustToLeft(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && needAdaptNorchScreen &&
                ((rootWindowInsets.displayCutout?.safeInsetRight ?: 0) > 0)
    }

    private fun needAdjustToRight(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && needAdaptNorchScreen &&
                ((rootWindowInsets.displayCutout?.safeInsetLeft ?: 0) > 0)
    }

    /**
     * Cancels a pending cling so the logo is not tucked away while it is in use.
     */
    private fun removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable)
    }

    /**
     * These values are read back by addAllViews and setFloatViewPosition to restore the button on
     * the next creation.
     */
    private fun saveMovePosition() {
        SpUtils.putInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", mFloatViewParams.leftMargin)
        SpUtils.putInt(
            mActivity,
            "RIVERSDK_FLOATVIEW_SP_STORAGE",
            "LAST_Y_POSITION",
            mFloatViewParams.topMargin
        )
    }

    /**
     * set float position
     */
    private fun setFloatViewPosition(position: Int) {
        // Any value other than 1 (left) or 2 (right) is ignored.
        if (position < 1 || position > 2) {
            return
        }
        val sizeDp: Int = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
        // Default Y centers the logo: a height of 1000 with a size of 50 gives 475 when no Y has
        // been saved.
        val centerHeight = (mScreenHeigh - sizeDp) / 2 // 悬浮球的y距离屏幕顶部多少
        val lastX =
            SpUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0)
        val lastY =
            SpUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", centerHeight)
        mFloatViewParams.leftMargin = lastX
        mFloatViewParams.topMargin = lastY
        // The left side keeps the saved X; the right side snaps to width minus size, for example
        // 1080 - 50 = 1030.
        mFloatViewParams.leftMargin =
            if (position == 1) lastX else mScreenWidth - sizeDp
        // A half-hidden logo switching sides gets the half-icon state for its new edge: 2 for
        // left, 3 for right.
        if (mIsCling && mPosition != position) {
            mFloatLogo.setState(if (position == 1) 2 else 3)
            mFloatLogo.refresh(position)
        }
        // 打开悬浮窗，如果悬浮窗移动了，是要重新定位一次的
        if (mIsShowMenu) {
            // An open menu is closed because it was positioned for the old location.
            mIsShowMenu = false
            mMenuView.setVisibility(View.GONE)
        }
        mPosition = position
        setLayoutParams(mFloatViewParams)
    }

    /**
     * In portrait on API 28+, if the hide view's top-left on screen lies inside the first cutout
     * rectangle, the bar is pushed down by the top safe inset. A location of 0 on either axis
     * skips the check, because the view is not yet placed.
     */
    private fun setHiddenBarTopMarginIfNeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (DisPlayUtil.isScreenPortrait(mActivity)) {
                val lp: LayoutParams = mHiddenBar.layoutParams as LayoutParams
                val rootWindowInsets = mRootView.rootWindowInsets ?: return
                val displayCutout = rootWindowInsets.displayCutout ?: return
                if (displayCutout.boundingRects.size == 0) {
                    return
                }
                val location = IntArray(2)
                mHiddenBar.getHideView().getLocationOnScreen(location)
                if (location[0] == 0 || location[1] == 0) {
                    return
                }
                if (displayCutout.boundingRects[0].contains(location[0], location[1])) {
                    lp.topMargin = displayCutout.safeInsetTop
                }
            }
        }
    }

    /**
     * The presenter decides from the function info whether the logo shows its red point.
     */
    private fun setLogoRedPointState() {
        // 获取该BTN是否有红点的状态
        if (mPresenter.hasRedPoint(mFunctionInfo)) {
            mFloatLogo.setRedPointState(true)
        } else {
            mFloatLogo.setRedPointState(false)
        }
    }

    /**
     * Uses the same zone bounds as isHideLogo, so the bar background is highlighted exactly when
     * releasing here would close the button.
     */
    private fun showBar() {
        mHiddenBar.visibility = VISIBLE
        setHiddenBarTopMarginIfNeed()
        val leftMargin: Int = mFloatViewParams.leftMargin
        val center: Int = mScreenWidth / 2

        if ((leftMargin < center - mHiddenBar.getHiddenAreaWidth() / 2)) {
            mHiddenBar.hideBackground()
            return
        }
        if ((mFloatViewParams.leftMargin > center + mHiddenBar.getHiddenAreaWidth() / 2)) {
            mHiddenBar.hideBackground()
            return
        }
        if ((mFloatViewParams.topMargin < 0)) {
            mHiddenBar.hideBackground()
            return
        }
        if ((mFloatViewParams.topMargin > mHiddenBar.getHiddenAreaHeight())) {
            mHiddenBar.hideBackground()
            return
        }
        mHiddenBar.showBackground()
    }

    /**
     * runnable to move float logo for left or right
     */
    private val clingBoundaryRunnable = Runnable {
        // 收起菜单
        if (mIsShowMenu) {
            mIsShowMenu = false
            mMenuView.setVisibility(View.GONE)
        }
        suspendClingBoundary()
    }

    /**
     * suspend cling boundary
     */
    private fun suspendClingBoundary() {
        // 切换成只显示一半图标的样式
        if (mPosition == 1) {
            // State 2 is used for the left edge and state 3 for the right, matching the
            // half-hidden resources set in initLogo.
            mFloatLogo.setState(2)
        } else if (mPosition == 2) {
            mFloatLogo.setState(3)
        }
        mFloatLogo.refresh(mPosition)
        setLayoutParams(mFloatViewParams)
        mIsCling = true
    }

    /**
     * 拖动结束后吸附到屏幕边缘
     */
    private fun suspendMoveEnd() {
        // 检测凹口屏方向
        if (needAdjustToRight()) {
            val sizeDp: Int = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
            mFloatViewParams.leftMargin = mScreenWidth - sizeDp
            mIsCling = false
            mPosition = 2
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        } else if (needAdjustToLeft() || (mScreenWidth / 2 > mFloatViewParams.leftMargin)) {
            mFloatViewParams.leftMargin = 0
            mIsCling = false
            mPosition = 1
            mFloatLogo.setState(1)
            mFloatLogo.refresh(mPosition)
        } else {
            // A plain right snap only moves the margin; the logo state and mIsCling are left as
            // they were.
            val sizeDp: Int = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
            mFloatViewParams.leftMargin = mScreenWidth - sizeDp
        }
        setLayoutParams(mFloatViewParams)
        // The cling timer is restarted before the final margins are saved.
        timerAgain()
        saveMovePosition()
    }

    /**
     * Removing first keeps at most one cling pending; it waits 10s while the menu is open and 5s
     * otherwise.
     */
    private fun timerAgain() {
        handler.removeCallbacks(clingBoundaryRunnable)
        if (mIsShowMenu) {
            handler.postDelayed(clingBoundaryRunnable, 10 * 1000)
        } else {
            handler.postDelayed(clingBoundaryRunnable, 5 * 1000)
        }
    }
    private fun updateMenuPosition() {
        val sizeDp: Int = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
        // The menu's vertical center is aligned with the logo center. For example, top 300, size
        // 50 and menu height 600 give a menu top of 25; on the right side the menu's right edge
        // touches the screen edge.
        if (mPosition == 1) {
            mMenuView.updatePosition(mPosition)
            val centerY: Int = mFloatViewParams.topMargin + sizeDp / 2
            mMenuParams.topMargin = centerY - mMenuView.getMeasuredHeight() / 2
            mMenuParams.leftMargin = 0
            mMenuView.setLayoutParams(mMenuParams)
        } else {
            mMenuView.updatePosition(mPosition)
            val centerY: Int = mFloatViewParams.topMargin + sizeDp / 2
            mMenuParams.topMargin = centerY - mMenuView.getMeasuredHeight() / 2
            mMenuParams.leftMargin = mScreenWidth - mMenuView.getMeasuredWidth()
            mMenuView.setLayoutParams(mMenuParams)
        }
    }

    /**
     * The new margins are the pointer position minus the grab offset, clamped to the screen before
     * layout.
     */
    private fun updateViewPosition() {
        mFloatViewParams.leftMargin = (mNowX - mTouchStartX).toInt()
        mFloatViewParams.topMargin = (mNowY - mTouchStartY).toInt()
        viewMoveRestrict()
        setLayoutParams(mFloatViewParams)
    }

    /**
     * move restrict
     */
    private fun viewMoveRestrict() {
        // Clamps the logo fully on screen: left margin in 0..width-size and top margin in
        // 0..height-size.
        val sizeDp = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
        val maxWidth = mScreenWidth - sizeDp
        if (mFloatViewParams.leftMargin > maxWidth) {
            mFloatViewParams.leftMargin = maxWidth
        } else if (mFloatViewParams.leftMargin <= 0) {
            mFloatViewParams.leftMargin = 0
        }

        val maxHeight =
            mScreenHeigh - sizeDp
        if (mFloatViewParams.topMargin >= maxHeight) {
            mFloatViewParams.topMargin = maxHeight
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0
        }
    }

    /**
     * destroy float view
     */
    fun destroy() {
        // Pending animations are cleared before any view is removed from the container.
        this.clearAnimation()
        mFloatLogo.clearAnimation()
        mMenuView.clearAnimation()
        mHiddenBar.clearAnimation()
        // Views are removed from the root container. This flag makes show, hide, changeMenuState
        // and moveLogo return early from now on.
        mIsDestroy = true
        mIsMove = false
        mIsCling = false
        mIsShowMenu = false
        mIsShowing = false
        // The orientation sensor and the pending cling runnable are stopped so neither calls back
        // after removal.
        orientationEventListener?.disable()
        removeRunnable()
        // The shared container itself stays in the decor view; only this button, its menu and its
        // bar are removed.
        mRootView.removeView(this)
        mRootView.removeView(mMenuView)
        mRootView.removeView(mHiddenBar)
    }

    /**
     * hide float view
     */
    fun hide() {
        // Hides everything and disposes the size watcher; show rebuilds both the watcher and the
        // cling timer.
        LogHelper.d(TAG, "----------------hide-----------------")
        if (mIsDestroy) { //悬浮窗关闭的时候，禁止请求
            return
        }
        hideBar()
        removeRunnable()
        mIsShowMenu = false
        mIsMove = false
        this.visibility = View.GONE
        mIsShowing = false
        mFloatLogo.hide()
        mMenuView.visibility = View.GONE
        disposeWatcher()
    }

    /**
     * Unless the button was closed by a drop, it is re-shown after rotation, the size is re-read,
     * and a right-side logo is pinned to the new right edge. A Y past the new height is pulled
     * back, for example 1500 with a height of 1080 becomes 1080 minus size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogHelper.d(TAG, "onConfigurationChanged")
        if (mIsCloseUntilNextOpen) { //悬浮窗关闭的时候，禁止请求
            return
        }
        this.show()
        // Cancels the cling posted inside show, so only the one posted at the end of this method
        // stays pending.
        removeRunnable()
        getSreenSize() //重新获取屏幕尺寸
        val sizeDp: Int = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoParams())
        val halfWidth = mFloatViewParams.leftMargin
        var halfHeight = mFloatViewParams.topMargin
        if (halfHeight > mScreenHeigh) {
            halfHeight = mScreenHeigh - sizeDp
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mPosition == 2) {
                mFloatViewParams.leftMargin = mScreenWidth - sizeDp
                mFloatViewParams.topMargin = halfHeight
            } else {
                mFloatViewParams.leftMargin = halfWidth
                mFloatViewParams.topMargin = halfHeight
            }
        }
        this.layoutParams = mFloatViewParams
        handler.postDelayed(clingBoundaryRunnable, 5 * 1000)
    }

    override fun onMenuHide() {
        // The logo is re-shown when the menu closes, and any move made to fit the menu is
        // reversed.
        this.show()
        // 判断图标是否需要移动
        if (mMoveStartY != -1 && mMoveEndY != -1) { //需要移动
            moveLogo(mMoveEndY, mMoveStartY, false)
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }

    override fun onMenuItemClick(tag: String, menuFunctionInfo: MenuFunctionInfo) {
        // The CLOSE entry toggles the menu through the same path as a tap on the logo.
        if ("CLOSE" == tag) { // 隐藏浮窗
            changeMenuState()
        } else {
            // Other entries go to the presenter; a true result clears that entry's red point in
            // the menu.
            val result: Boolean = mPresenter.onMenuClick(
                mActivity,
                this@FloatView,
                mFunctionInfo,
                menuFunctionInfo
            )
            if (result) { // 关闭气泡
                mMenuView.setRedPointState(menuFunctionInfo)
            }
        }
    }

    /**
     * While the menu is visible, the logo view is hidden and the cling timer is cancelled.
     */
    override fun onMenushow() {
        hideBar()
        removeRunnable()
        mIsShowMenu = true
        mIsMove = false
        this.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Raw coordinates are used for the position, so the drag keeps working while the view's
        // own position changes.
        mNowX = event.rawX
        // rawY is in screen coordinates. Subtracting the root container's top margin shifts it into
        // the container, whose top margin is the status bar height when the bar is visible.
        mNowY = event.rawY - ((mRootView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                removeRunnable()
                mIsMove = false
                // Local coordinates give the grab offset inside the view.
                mTouchStartX = event.x
                mTouchStartY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag only starts after the pointer moves more than MOVE_DISTANCE (20 px) on
                // either axis from the press point; smaller moves are consumed without moving the
                // view.
                val isMove = mTouchStartY - event.y > MOVE_DISTANCE || mTouchStartY - event.y < -MOVE_DISTANCE ||
                        mTouchStartX - event.x > MOVE_DISTANCE || mTouchStartX - event.x < -MOVE_DISTANCE
                if (!isMove) {
                    return true
                }
                // A drag cancels any pending return animation from a menu-fit move.
                mMoveStartY = -1
                mMoveEndY = -1
                showBar()
                mFloatLogo.setState(1)
                mIsMove = true
                if (mIsShowMenu) { //菜单拖动的时候，则要关闭菜单
                    mIsShowMenu = false
                    mMenuView.setVisibility(GONE)
                }
                updateViewPosition()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                //判断浮标位置
                judgeLogoPosition()
                //判断浮标是否被关闭
                if (isHideLogo()) {
                    return true
                }
                // Release within UP_DISTANCE (10 px) of the press counts as a tap. A 5 px shift
                // opens or closes the menu; a 15 px shift does not, even though the view never
                // moved, because the drag threshold is 20.
                if ((mTouchStartY - event.y >= UP_DISTANCE) || (mTouchStartY - event.y <= -UP_DISTANCE)
                        || (mTouchStartX - event.x >= UP_DISTANCE) || (mTouchStartX - event.x <= -UP_DISTANCE)) {
                    //移动过浮标则不触发 changeMenuState()菜单
                    mTouchStartY = 0f
                    mTouchStartX = 0f
                } else {
                    changeMenuState()
                }
                // Every release that is not a drop in the zone ends by snapping to an edge, hiding
                // the bar and restarting the cling timer.
                suspendMoveEnd()
                hideBar()
                mIsMove = false
            }
        }
        return true
    }

    /**
     * Only the width is refreshed from the watcher; the height stays at the value from the last
     * getSreenSize.
     */
    override fun onViewSizeChanged(view: View?, width: Int, height: Int) {
        LogHelper.d(TAG, "onViewSizeChanged width=$width,height=$height")
        mScreenWidth = width // 保持屏幕宽度获取的是最新的
        // While hidden, only the width is updated, so the next show snaps against the correct
        // edge.
        if (!mIsShowing) { // 关闭悬浮窗时就仅仅只要更新宽度即可
            return
        }
        if (mPosition == 1) {
            mMenuParams.topMargin = mFloatViewParams.topMargin
            mMenuParams.leftMargin = 0
        } else if (mPosition == 2) {
            mMenuParams.topMargin = mFloatViewParams.topMargin
            // Uses the menu's laid-out width here, unlike updateMenuPosition, which uses the
            // measured width.
            mMenuParams.leftMargin = width - mMenuView.getWidth()
        }
        mMenuView.setLayoutParams(mMenuParams)
        suspendMoveEnd()
    }

    /**
     * show float view
     */
    fun show() {
        // Resets the logo to its full state, clears cling, refreshes the red point and schedules
        // the half-hide after 5 s.
        if (mIsDestroy) {
            return
        }
        mIsShowing = true
        removeRunnable()
        mMenuView.visibility = View.GONE
        visibility = View.VISIBLE
        setLogoRedPointState()
        mFloatLogo.setState(1)
        mIsCling = false
        mFloatLogo.show()
        handler.postDelayed(clingBoundaryRunnable, 5 * 1000) //显示浮窗先小靠边
        // The watcher is attached on each show because hide disposes it.
        initWatcher()
        // 判断图标是否需要移动
        if (mMoveStartY != -1 && mMoveEndY != -1) { //需要移动
            moveLogo(mMoveEndY, mMoveStartY, false)
            mMoveStartY = -1
            mMoveEndY = -1
        }
    }

    companion object {
        val TAG = "FloatView"
        private const val TIME = 5 * 1000 //小图标悬浮多长时间靠边
        private const val LONG_TIME = 10 * 1000 //菜单打开之后还是显示大图标，靠边时间延长
        /**
         * UP_DISTANCE separates a tap from a drag on release, and MOVE_DISTANCE is the movement
         * needed before a drag begins; both are in pixels of local touch coordinates.
         */
        private const val UP_DISTANCE = 10
        private const val MOVE_DISTANCE = 20
    }
}
