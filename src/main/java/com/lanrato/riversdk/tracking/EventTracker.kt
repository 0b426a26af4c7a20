/*
 * Extends the monitoring handler so that each tracking call first runs the inherited version,
 * since the enabled flag is always true. It then sends the call as a type, name and value string
 * triple to TcaCoreManager.dispatchEvent, with this object as the trigger listener, whose
 * callbacks do nothing. Missing types and values become empty strings. Separately, recordEvent
 * moves to the UI thread to offer a review dialog and an event popup for the current activity.
 */
package com.lanrato.riversdk.tracking

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.popup.PopupLauncher
import com.lanrato.riversdk.tca.TcaCoreManager
import com.lanrato.riversdk.tca.callback.TriggerListener

/**
 * 兼容TCA逻辑的监控类
 */
class EventTracker(context: Context) : TrackEventHandler(context), TriggerListener {

    /**
     * 是否同时调用父类的事件记录，默认为true
     */
    private val enabled = true

    /**
     * 上报监控事件
     */
    private fun reportEvent(eventType: String, eventName: String, eventValue: String) {
        TcaCoreManager.dispatchEvent(
            eventType,
            eventName,
            eventValue,
            this
        )
    }

    private fun onEventRecorded(eventName: String, eventValue: String?) {
        var eventName = eventName
        // The activity may be null and is passed on unchecked to both the review check and the
        // popup launcher.
        val activity: Activity? = RiverSDKApplicationProxy.getCurrentActivity()
        // The finish_add_server event is renamed to add_server before both lookups.
        if ("finish_add_server" == eventName) {
            eventName = "add_server"
        }
        GameReviewManager.getInstance().checkShowReviewDialog(activity, eventName, eventValue)
        PopupLauncher.showPopupByEvent(activity, eventName)
    }

    override fun recordEvent(eventType: String?, eventName: String, eventValue: String?) {
        // The event type is ignored and the work runs later on the UI thread, so this returns
        // before the dialog or popup is decided.
        TaskExecutor.getInstance().runOnUiThread(Runnable { onEventRecorded(eventName, eventValue) })
    }

    override fun handleTrigger(trigger: Trigger?) {
    }

    override fun onTriggerDone(trigger: Trigger?) {
    }

    override fun trackGameEvent(eventType: String, eventName: String, eventValue: String) {
        if (this.enabled) {
            super.trackGameEvent(eventType, eventName, eventValue)
        }
        reportEvent(eventType, eventName, eventValue)
    }

    /**
     * 记录事件并通过reportEvent上报
     * @param eventName 监控事件名称
     */
    override fun trackEvent(eventName: String) {
        if (this.enabled) {
            super.trackEvent(eventName)
        }
        reportEvent("", eventName, "")
    }

    /**
     * 记录事件并通过reportEvent上报
     * @param eventType 监控事件分类
     * @param eventName 监控事件名称
     */
    override fun trackEvent(eventType: String, eventName: String) {
        if (this.enabled) {
            super.trackEvent(eventType, eventName)
        }
        reportEvent(eventType, eventName, "")
    }

    /**
     * 记录事件并通过reportEvent上报
     * @param eventType  监控事件分类
     * @param eventName  监控事件名称
     * @param data       相关监控数据
     */
    override fun trackEvent(eventType: String, eventName: String, data: Map<String, Any>?) {
        if (this.enabled) {
            super.trackEvent(eventType, eventName, data)
        }
        var eventValue = "";
        // Only the eventValue entry of data is forwarded, in its toString form; for example
        // mapOf("eventValue" to 3) reports "3", and a null map or a missing key reports an empty
        // string.
        if (data != null) {
            val value = data["eventValue"]
            eventValue = value?.toString() ?: ""
        }
        reportEvent(eventType, eventName, eventValue)
    }

    /**
     * 记录事件并通过reportEvent上报
     * @param eventName  监控事件名称
     * @param data       相关监控数据
     */
    override fun trackEvent(eventName: String, data: Map<String, Any>?) {
        if (this.enabled) {
            super.trackEvent(eventName, data)
        }
        var eventValue = ""
        if (data != null) {
            val value = data["eventValue"]
            // Same eventValue extraction as the typed overload, reported with an empty event type.
            if (value != null) {
                eventValue = value.toString()
            }
        }
        reportEvent("", eventName, eventValue)
    }
}
