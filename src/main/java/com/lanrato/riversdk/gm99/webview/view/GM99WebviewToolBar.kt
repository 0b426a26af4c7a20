/*
 * Toolbar for an SDK web view with back, forward, reload and close buttons that call the matching
 * SDKWebView methods. init inflates the layout by resource name, finds the four buttons, makes
 * this view their click listener and pins itself full-width to the top. Every fifth forward tap
 * calls salavageLog, which uploads saved logs through LogStrategy. uploadFlag refuses a new upload
 * until the listener reports stop, finish or error. The Activity lifecycle hooks do nothing.
 */
package com.lanrato.riversdk.gm99.webview.view

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.DownloadListener
import com.lanrato.riversdk.core.net.chunks.DownloadTask
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.view.IExtendView
import com.lanrato.riversdk.logupload2.LogStrategy

/**
 * sdk网页工具栏
 *
 */
class GM99WebviewToolBar(activity: Activity, webView: SDKWebView) :
    IExtendView(activity, webView) {
    /**
     * Assigned in the init block at the end of the class; onClick compares their ids to route
     * taps.
     */
    private val mIvGoback: ImageView
    private val mIvGofoward: ImageView
    private val mIvReload: ImageView
    private val mIvClose: ImageView
    /**
     * Counts forward taps from 0 to 5, then resets to 0 after calling salavageLog.
     */
    private var clickLogoTime = 0
    /**
     * True from the start of an upload until onStop, onFinished or onError clears it; onStart,
     * onReady and onProgress leave it set.
     */
    private var uploadFlag = false
    override fun onClick(v: View) {
        //数据采集
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Tracking runs before this check, so taps are reported even when the webview is missing.
        if (mSDKWebview == null) {
            LogHelper.w(TAG, "onClick webview is null!")
            return
        }
        val id = v.id
        if (id == mIvGoback.id) {
            LogHelper.i(TAG, "onClick goBackPage")
            mSDKWebview.goBackPage()
        } else if (id == mIvGofoward.id) {
            LogHelper.i(TAG, "onClick goForwardPage")
            mSDKWebview.goForwardPage()
            //跳转时去计数
            if (++clickLogoTime == 5) {
                salavageLog()
                clickLogoTime = 0
            }
        } else if (id == mIvReload.id) {
            LogHelper.i(TAG, "onClick reloadPage")
            mSDKWebview.reloadPage()
        } else if (id == mIvClose.id) {
            LogHelper.i(TAG, "onClick closePage")
            mSDKWebview.closePage()
        }
    }

    private fun salavageLog() {
        // A request during a pending upload is only logged and dropped.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        LogStrategy.uploadSavedLog(object : DownloadListener {
            override fun onStart(task: DownloadTask) {
                Log.e(TAG, "salvageLog onStart task=" + task.taskInfo)
            }

            override fun onReady(task: DownloadTask) {
                Log.e(TAG, "salvageLog onReady task=" + task.taskInfo)
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.e(
                    TAG,
                    "salvageLog onProgress completedSize=$completedSize totalSize=$totalSize"
                )
            }

            override fun onStop(task: DownloadTask) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onStop task=" + task.taskInfo)
            }

            override fun onFinished(task: DownloadTask) {
                Log.e(TAG, "salvageLog onFinished task=" + task.taskInfo)
                uploadFlag = false
                // Only a finished upload deletes the file and releases the executor; on stop or
                // error this listener deletes nothing.
                LogStrategy.deleteFile(task.file)
                task.executor.release()
            }

            override fun onError(code: Int, task: DownloadTask, e: Exception) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=$code")
                Log.e(TAG, "salvageLog onError task=" + task.taskInfo)
                Log.e(TAG, "salvageLog onError Exception=$e")
            }
        })
    }

    override fun show() {
        // isNeverShow comes from IExtendView; when it is set, show() hides the bar instead.
        if (isNeverShow) {
            hide()
        } else {
            visibility = VISIBLE
        }
    }

    override fun hide() {
        // GONE rather than INVISIBLE, so the bar takes no layout space.
        visibility = GONE
    }

    //////////////////    Activity生命周期方法    //////////////////
    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    override fun onStart(activity: Activity?) {}
    override fun onCreate(activity: Activity?) {}
    override fun onRestart(activity: Activity?) {}
    override fun onResume(activity: Activity?) {}
    override fun onStop(activity: Activity?) {}
    override fun onPause(activity: Activity?) {}
    override fun onDestroy(activity: Activity?) {}
    //////////////////    Activity生命周期方法    //////////////////
    companion object {
        private const val TAG = "GM99WebviewToolBar"
    }

    init {
        val extendView: View =
            inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar"), null)
        mIvGoback = extendView.findViewById(ResourceUtils.getResourceId(activity, "iv_goback"))
        mIvGofoward = extendView.findViewById(ResourceUtils.getResourceId(activity, "iv_gofoward"))
        mIvReload = extendView.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"))
        mIvClose = extendView.findViewById(ResourceUtils.getResourceId(activity, "iv_close"))
        mIvGoback.setOnClickListener(this)
        mIvGofoward.setOnClickListener(this)
        mIvReload.setOnClickListener(this)
        mIvClose.setOnClickListener(this)
        addView(extendView)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Gravity takes effect only when the parent is a FrameLayout.
        layoutParams.gravity = Gravity.TOP
        setLayoutParams(layoutParams)
    }
}
