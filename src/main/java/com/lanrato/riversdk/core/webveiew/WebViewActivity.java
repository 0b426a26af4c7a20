/*
 * Hosts a web page screen whose content is an IContentView chosen by class name from the launch
 * intent. onCreate builds that content view by reflection, shows it, reads its WebviewOptions and
 * fires the WEBVIEW show callback. Each later lifecycle step, back press, new intent and activity
 * result is forwarded to the content view when one exists. On destroy the WEBVIEW callback is
 * unregistered and told the view was dismissed, and finish applies the exit animation from the
 * options.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowDisplayHelper;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtils;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = "WebViewActivity";
    /**
     * Intent extra keys, either read by this activity or handed on inside the DataBundle given to
     * the content view.
     */
    public static final String URL = "URL";
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
    public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";
    public static final String WEBVIEW_TAG = "WEBVIEW_TAG";
    /**
     * When true, onCreate skips iContentView.onCreate.
     */
    public final static String URL_PRELOADED = "URL_PRELOADED";//网页是否已经预加载

    //内容层
    private IContentView iContentView = null;

    private WebviewOptions options ;

    /**
     * unregister removes the WEBVIEW callback and returns it, so onViewDismiss reaches it at most
     * once. showCallback only looks the callback up with getCallback.
     */
    private void dissmissCallback() {
        SDKCallbackInstance sdkCallbackInstance = SDKCallbackInstance.getInstance();
        ResultCallback3 callback3 = sdkCallbackInstance.unregister(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback3 != null) {
            callback3.onViewDismiss();
        }
    }

    /**
     * The content class needs a constructor taking (Activity, DataBundle). All intent extras are
     * copied into the DataBundle so the content view sees the same keys, and DefaultWebContentView
     * is used when no class path is given.
     */
    private void init() {
        String contentViewClassPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);
        if (StringUtils.isEmpty(contentViewClassPath)) { //如果不存在 使用默认的内容层面
            contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG, "init contentViewClassPath = " + contentViewClassPath);
        Class[] argsType = new Class[]{Activity.class, DataBundle.class};
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(getIntent().getExtras());
        Object[] args = new Object[]{this, dataBundle};
        iContentView = (IContentView) ReflectUtils.newInstance(contentViewClassPath, argsType, args);
    }

    private void showCallback() {
        SDKCallbackInstance sdkCallbackInstance = SDKCallbackInstance.getInstance();
        ResultCallback3 callback3 = sdkCallbackInstance.getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback3 != null) {
            callback3.onViewShow(); // 回调打开
        }
    }

    @Override
    public void finish() {
        super.finish();
        // options is set in onCreate. An exit animation id of 0 means none; otherwise the
        // animation replaces the default transition, which has to be requested right after finish.
        if (options.getExitAnimId() != 0) {
            overridePendingTransition(0, options.getExitAnimId());
        }
    }

    protected IContentView getContentView() {
        return iContentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (iContentView != null) {
            iContentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        // When a content view exists, it alone decides what back does. super is not called, so the
        // activity closes only if the content view closes it.
        if (iContentView != null) {
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(saveInstance);

        // init must come first, because setContentView and every call below use iContentView.
        init();
        setContentView(iContentView);

        if (!getIntent().getBooleanExtra(WebViewActivity.URL_PRELOADED, false)) {
            //如果webveiw 已预加载了页面 就不需要再重新调onCreate了
            iContentView.onCreate(this);
        }

        // Options are read after the content view's onCreate, or straight away when that step was
        // skipped for a preloaded page.
        options = iContentView.getWebviewOptions();

        if (options.isTransparent()) {
            // Transparent pages get the window adapted to display cutouts.
            WindowDisplayHelper.adaptCutout(this.getWindow());
        }

       //显示的回调
       showCallback();

        WebViewUtils.init(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();

        //dissmiss回调
        dissmissCallback();

        if (iContentView != null) {
            iContentView.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (iContentView != null) {
            iContentView.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();

        if (iContentView != null) {
            iContentView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();

        if (iContentView != null) {
            iContentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();

        if (iContentView != null) {
            iContentView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();

        // As in the other lifecycle overrides, super runs first and the content view is told only
        // when it was created.
        if (iContentView != null) {
            iContentView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();

        if (iContentView != null) {
            iContentView.onStop(this);
        }
    }

}
