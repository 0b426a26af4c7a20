/*
 * Abstract base for a web page's content view that ties an SDKWebView to the hosting Activity's
 * lifecycle. The constructor reads everything from the DataBundle: an optional lifecycle listener
 * created by reflection, and the page's WebviewOptions. Each lifecycle callback forwards first to
 * that listener, when present, and then to the WebView. onCreate then loads the bundle's URL.
 * Subclasses create the WebView and the extension view, and this class reacts to the WebView's
 * scroll callbacks by showing or hiding the extension view.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ConfigReflector;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener;

/**
 * Web页面的内容的View接口抽象
 * 定义Web页面的内容View的一些接口方法
 */
public abstract class IContentView extends IView implements SDKWebView.WebViewScrollCallback {
    public static final String TAG = "IContentView";

    protected DataBundle dataBundle; // 参数

    protected SDKWebView sdkWebView; // SDK中使用的默认WebView
    protected ActivityLifecycleListener activityPresenter; // Activity生命周期监听
    protected SDKJSMethod sdkJSMethod; // Web页面中与提供给JS调用的方法
    protected IExtendView extendView; // 工具栏区域的View
    protected WebviewOptions options; // Webview页面参数

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.dataBundle = dataBundle;
        // The listener is created before options is read, so createActivityPresenter must not rely
        // on options.
        createActivityPresenter();
        this.options = (WebviewOptions) dataBundle.getParcelableData("WEBVIEW_OPTIONS");
        // A missing WEBVIEW_OPTIONS entry falls back to a default instance, so later code such as
        // onBackPressed calls options without a null check.
        if (this.options == null) {
            this.options = new WebviewOptions();
        }
    }

    protected void createActivityPresenter() {
        // activityPresenter stays null when there is no bundle or no class path; each lifecycle
        // method here checks for null before forwarding.
        if (dataBundle == null) return;
        String activityPresenterPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if (StringUtils.isNotEmpty(activityPresenterPath)) {
            // 创建Activity生命周期监听
            Object obj = ConfigReflector.createInstance(activityPresenterPath);
            if (obj != null) {
                activityPresenter = (ActivityLifecycleListener) obj;
            }
        }
    }

    /**
     * 添加自定义的 View
     *
     * @param child 要添加的View
     */
    public abstract void addChild(View child);

    public abstract void createSDKWebView();

    public ActivityLifecycleListener getActivityPresenter() {
        return activityPresenter;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public WebviewOptions getWebviewOptions() {
        return options;
    }

    /**
     * 在webview中初始化JavaScript数据，如初始化JavaScript方法、内置对象等数据
     */
    protected void initJSData() {
        if (sdkWebView != null && dataBundle != null) {
            String jsMethodClassPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
            String injectObjectName = dataBundle.getStringData("INJECT_OBJECT_NAME");
            // A pooled WebView may already carry an interface under this name from an earlier
            // page. In that case it is reused instead of registering a second instance, and it is
            // kept as sdkJSMethod only if it is an SDKJSMethod.
            if (sdkWebView.existJavascriptInterface(injectObjectName)) {
                // 同一个js对象，通过管理就会创建一次，防止每次进入webview都创建js对象
                Object object = sdkWebView.getJavascriptInterface(injectObjectName);
                if (object instanceof SDKJSMethod) {
                    sdkJSMethod = (SDKJSMethod) object;
                }
            } else if (StringUtils.isNotEmpty(jsMethodClassPath) && StringUtils.isNotEmpty(injectObjectName)) {
                Object object = ReflectUtils.newInstance(jsMethodClassPath);
                if (object != null) {
                    sdkJSMethod = (SDKJSMethod) object;
                    sdkJSMethod.setWebView(sdkWebView);
                    sdkWebView.addJavascriptInterface(sdkJSMethod, injectObjectName);
                }
            }
        }
    }

    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty or missing URL means there is nothing to show, so resources are released
        // through onDestroy and the Activity is finished.
        if (StringUtils.isEmpty(url)) {
            // 没有URL 直接finish
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }
        if (sdkWebView != null) {
            sdkWebView.load(url);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // In every forwarded callback the listener is called before the WebView.
        if (activityPresenter != null) {
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (sdkWebView != null) {
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only when there is none does it finish the
        // Activity, and only if the options allow it and the Activity is still valid.
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else if (ActivityUtils.isActivityValid(getActivity()) && options.isBackToFinish()) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onCreate(activity);
        }
        if (dataBundle != null) {
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onDestroy(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onDestroy();
            // Clearing the reference makes loadUrl and the later lifecycle callbacks skip the
            // destroyed WebView.
            sdkWebView = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras are wrapped in a fresh DataBundle, so the stored dataBundle is
        // left unchanged. An intent without a URL reloads nothing.
        DataBundle bundle = new DataBundle();
        bundle.putBundle(intent.getExtras());
        if (StringUtils.isNotEmpty(bundle.getStringData("URL"))) {
            // 新的Intent中带有URL时重新加载
            loadUrl(bundle.getStringData("URL"));
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onPause(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onResume(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onScrollDown() {
        // Scrolling down shows the extension view and scrolling up hides it; both do nothing when
        // no extension view was created.
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStop(activity);
        }
    }
}
