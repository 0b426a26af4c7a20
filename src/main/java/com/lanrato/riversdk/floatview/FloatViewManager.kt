/*
 * A singleton that owns one floating view shared across activities while a user is logged in. init
 * loads the show flag and saved function info. saveInfoAndShow stores role data and, when the
 * response result is 1, replaces the function info before showing. onResume and onPause show and
 * hide the view per activity, and the show path checks canShow and then runs on the UI thread. The
 * view is built lazily once function info exists and is reused until destroy, which a LOGOUT event
 * triggers.
 */
package com.lanrato.riversdk.floatview

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ActivityUtils
import com.lanrato.riversdk.common.utils.GsonHolder
import com.lanrato.riversdk.core.eventbus.model.SdkEvent
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.eventbus.EventBus2
import com.lanrato.riversdk.eventbus.EventListener
import com.lanrato.riversdk.floatview2.BaseFloatManager
import com.lanrato.riversdk.gm99.floatview.view.FloatView
import com.lanrato.riversdk.logindao.LoginPrefDao
import org.json.JSONObject

object FloatViewManager : BaseFloatManager() {

    const val TAG = "FloatViewManager"

    /**
     * Set back to false only by destroy, so the next show after a logout reloads the config.
     */
    private var initialized = false
    private var functionInfo: FunctionInfo? = null
    private var floatView: FloatView? = null
    /**
     * Changed only through setCloseUntilNextOpen. destroy does not clear it, so it outlasts a
     * logout.
     */
    private var closedUntilNextOpen = false
    /**
     * Read from RiverSDK.ShowFloatView on each init, defaulting to true.
     */
    private var showEnabled = true

    /**
     * Kotlin runs this on the object's first access, so logout handling exists only after
     * something touches FloatViewManager.
     */
    init {
        EventBus2.register(object : EventListener<SdkEvent>(eventType = "LOGOUT") {
            override fun onReceive(event: SdkEvent) {
                FloatViewManager.destroy()
            }
        })
    }

    override fun init(context: Context) {
        LogHelper.d(TAG, "init context=$context")
        showEnabled = SDKInformation.getInstance().sdkBundle
            .getBoolData("RiverSDK.ShowFloatView", true)
        functionInfo = LoginPrefDao.getFloatViewFunInfo(context.applicationContext)
        initialized = true
    }

    override fun showForActivity(activity: Activity) {
        LogHelper.d(TAG, "show activity=$activity")
        if (!UserInfoStore.getInstance().isLoggedIn) return
        // On the first call without init, this initializes and returns without showing. The view
        // appears only on a later show call.
        if (!initialized) {
            initialized = true
            init(activity.applicationContext)
            return
        }
        showFloatView(activity, true)
    }

    fun onResume(activity: Activity) {
        LogHelper.d(TAG, "onResume activity=$activity")
        if (!UserInfoStore.getInstance().isLoggedIn) return
        // Unlike showForActivity, onResume goes on to show in the same call after initializing.
        if (!initialized) {
            initialized = true
            init(activity.applicationContext)
        }
        showFloatView(activity, false)
    }

    fun onPause(activity: Activity) {
        hide(activity)
    }

    fun setCloseUntilNextOpen(closeUntilNextOpen: Boolean) {
        this.closedUntilNextOpen = closeUntilNextOpen
    }

    fun saveInfoAndShow(activity: Activity, roleData: RoleData?, jsonFunctionInfo: JSONObject?) {
        LogHelper.d(TAG, "saveInfoAndShow activity=$activity roleData=$roleData jsonFunctionInfo=$jsonFunctionInfo")
        // A null role keeps the previous role data. A null jsonFunctionInfo keeps the role just
        // stored and the previous function info.
        if (roleData == null) return
        currentRoleData = roleData
        if (jsonFunctionInfo == null) return

        // Only result 1 replaces functionInfo. If parsing "data" throws, the old value stays and
        // showing is still attempted.
        if (jsonFunctionInfo.optInt("result") == 1) {
            try {
                functionInfo = GsonHolder.gson.fromJson(
                    jsonFunctionInfo.optString("data"),
                    FunctionInfo::class.java
                )
            } catch (e: Exception) {
                LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!")
            }
            showForActivity(activity)
            return
        }

        // Any other result is only logged; nothing is shown or changed.
        LogHelper.d(
            TAG, "saveInfoAndShow code=${jsonFunctionInfo.optInt("code")} msg=${jsonFunctionInfo.optString("msg")}"
        )
    }

    override fun hide(activity: Activity) {
        LogHelper.d(TAG, "hide activity=$activity")
        // Nothing to do before a view exists. Hiding keeps the view, so the next show reuses it.
        val currentFloatView = floatView ?: return
        // The view is not touched for a finishing or dead activity.
        if (!ActivityUtils.isActivityAlive(activity)) return
        activity.runOnUiThread {
            hideFloatView(currentFloatView)
        }
    }

    override fun destroy() {
        LogHelper.d(TAG, "destroy")
        // The view is hidden before it is destroyed.
        floatView?.let {
            it.hide()
            it.destroy()
        }
        currentRoleData = null
        floatView = null
        functionInfo = null
        initialized = false
    }

    private fun showFloatView(activity: Activity, isLoginSuccess: Boolean) {
        LogHelper.d(TAG, "showFloatView activity=$activity isLoginSuccess=${if (isLoginSuccess) 1 else 0}")
        // Checks run on the calling thread; only the view work is posted to the UI thread.
        if (!canShow()) return
        if (!ActivityUtils.isActivityAlive(activity)) return
        activity.runOnUiThread {
            showFloatViewOn(activity)
        }
    }

    private fun canShow(): Boolean {
        // Example: sdk_state "0" or an empty function_lists blocks showing. A null functionInfo
        // passes here, but getOrCreateFloatView then returns null, so nothing appears.
        if (!showEnabled || closedUntilNextOpen) return false
        val sdkState = functionInfo?.sdk_state
        if ("0" == sdkState) return false
        val functionList = functionInfo?.function_lists
        return functionList == null || functionList.isNotEmpty()
    }

    private fun showFloatViewOn(activity: Activity) {
        val targetView = getOrCreateFloatView(activity)
        if (targetView != null) {
            targetView.show()
        }
    }

    private fun hideFloatView(currentFloatView: FloatView) {
        currentFloatView.hide()
    }

    /**
     * The view is built with the first activity that reaches here, and later activities reuse it.
     * The tracking event fires only when a view is created.
     */
    private fun getOrCreateFloatView(activity: Activity): FloatView? {
        if (floatView == null) {
            val currentFunctionInfo = functionInfo
            if (currentFunctionInfo != null) {
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
                floatView = FloatView(activity, currentFunctionInfo)
            }
        }
        return floatView
    }
}
