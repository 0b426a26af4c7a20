/*
 * Builds a toolbar pinned to the top of the screen with four image buttons that drive the attached
 * SDKWebView: back, forward, reload and close. The constructor inflates the layout by resource
 * name and makes this view the click listener of each button. onClick reports every click to
 * RiverDataMonitor and then dispatches by comparing the clicked view with the four fields. Every
 * fifth forward click starts a log upload through salavageLog, and uploadFlag keeps uploads from
 * overlapping. The activity lifecycle hooks do nothing.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.chunks.b;
import com.lanrato.riversdk.core.net.chunks.d;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

@Keep
public class GM99WebviewToolBar extends IExtendView {

    public static final String TAG = "WebviewToolBar";

    //导航栏控件
    private ImageView mIvGoback;
    private ImageView mIvGofoward;
    private ImageView mIvReload;
    private ImageView mIvClose;

    //点击前进按钮的次数，达到5次时上传日志
    private int clickLogoTime = 0;
    /**
     * This flag is true from the start of an upload until its onError, onStop or onFinished
     * callback clears it.
     */
    private boolean uploadFlag = false;


    public GM99WebviewToolBar(Activity activity, SDKWebView webView) {
        super(activity, webView);
        init(activity);

        // The toolbar takes the full width, takes the height of its inflated content, and sits at
        // the top of its FrameLayout parent.
        FrameLayout.LayoutParams commentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        commentLayoutParams.gravity = Gravity.TOP;
        setLayoutParams(commentLayoutParams);
    }

    private void init(Activity activity) {
        // These layout and id names must exist in the app's resources. Otherwise the lookup
        // returns null and the setOnClickListener calls below throw.
        View toolbar = View.inflate(activity, ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar"), null);
        mIvGoback = (ImageView) toolbar.findViewById(ResourceUtils.getResourceId(activity, "iv_goback"));
        mIvGofoward = (ImageView) toolbar.findViewById(ResourceUtils.getResourceId(activity, "iv_gofoward"));
        mIvReload = (ImageView) toolbar.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"));
        mIvClose = (ImageView) toolbar.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));

        // All four buttons share this view as their listener, and onClick tells them apart by
        // comparing views.
        mIvGoback.setOnClickListener(this);
        mIvGofoward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

        addView(toolbar);
    }

    //上传日志，上传进行中时不重复发起
    private void salavageLog() {

        // A request made while an upload is running is dropped with a log line instead of being
        // queued.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!");
            return;
        }
        // The flag is set before the call, so a callback that fires synchronously and clears it is
        // not overwritten afterwards.
        uploadFlag = true;
        com.lanrato.riversdk.core.r1$v.b.a(new d() {
            @Override
            public void onProgress(long completedSize, long totalSize) {
                Log.e(TAG, "salvageLog onProgress completedSize="+ completedSize + " totalSize=" + totalSize);
            }

            @Override
            public void onError(int errorCode, b task, Exception e) {
                // Clearing the flag lets a later fifth forward click try again.
                uploadFlag = false;
                Log.e(TAG, "salvageLog onError code="+ errorCode);
                Log.e(TAG, "salvageLog onError task="+ task.i());
                Log.e(TAG, "salvageLog onError Exception="+ e.toString());
            }

            @Override
            public void onFinished(b task) {
                Log.e(TAG, "salvageLog onFinished task="+  task.i());
                // The flag is cleared before the follow-up calls, so an exception in them cannot
                // leave uploads blocked.
                uploadFlag = false;
                com.lanrato.riversdk.core.r1$v.b.a(task.e());
                task.g().n();
            }

            @Override
            public void onStart(b task) {
                Log.e(TAG, "salvageLog onStart task="+  task.i());
            }

            @Override
            public void onReady(b task) {
                Log.e(TAG, "salvageLog onReady task="+ task.i());
            }

            @Override
            public void onStop(b task) {
                uploadFlag = false;
                Log.e(TAG, "salvageLog onStop task="+ task.i());
            }
        });
    }

    /**
     * The toolbar keeps no lifecycle state, so these IExtendView hooks are left empty.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void show() {
        // isNeverShow, which is not declared in this class, turns any show request into a hide.
        if (isNeverShow) {
            hide();
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide() {
        // GONE removes the toolbar from layout entirely instead of leaving an empty gap.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The click is reported first, even when no WebView is attached and nothing else happens.
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (null != this.mSDKWebview) {

            if (v.equals(this.mIvGoback)) {
                LogHelper.w(TAG, "onClick goBackPage");
                this.mSDKWebview.goBackPage();
            } else if (v.equals(this.mIvGofoward)) {
                LogHelper.w(TAG, "onClick goForwardPage");
                this.mSDKWebview.goForwardPage();

                // Only forward clicks are counted. Clicks 1 to 4 just navigate; the fifth also
                // requests an upload and resets the count to 0, so requests happen on clicks 5,
                // 10, 15 and so on. A request is still dropped while an earlier upload runs.
                clickLogoTime++;
                if (clickLogoTime == 5) {
                    salavageLog();
                    clickLogoTime = 0;
                }

            } else if (v.equals(this.mIvReload)) {
                LogHelper.w(TAG, "onClick reloadPage");
                this.mSDKWebview.reloadPage();
            } else if (v.equals(this.mIvClose)) {
                LogHelper.w(TAG, "onClick closePage");
                this.mSDKWebview.closePage();
            }

        } else {
            LogHelper.w(TAG, "onClick webview is null!");
        }
    }
}
