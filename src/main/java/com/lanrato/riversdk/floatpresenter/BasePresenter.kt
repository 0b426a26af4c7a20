/*
 * Defines the contract for reacting to taps on floating-menu items. Subclasses must implement
 * onMenuClick and setCloseState. handleMenuClick is an optional hook that reports the tap as
 * unhandled unless it is overridden.
 */
package com.lanrato.riversdk.floatpresenter

import android.app.Activity
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.gm99.floatview.view.FloatView

/**
 * ClassName: BasePresenter
 */
abstract class BasePresenter {

    open fun handleMenuClick(activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo): Boolean {
        return false
    }

    abstract fun onMenuClick(activity: Activity, view: FloatView, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo): Boolean

    abstract fun setCloseState(closeState: Boolean)
}
