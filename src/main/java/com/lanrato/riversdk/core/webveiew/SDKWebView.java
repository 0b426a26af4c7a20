/*
 * Configures a WebView for hosted pages and gives the rest of the SDK small helpers around it.
 * Every constructor ends in init. init stores the context, applies settings through initSetting,
 * attaches an SDKWebChromeClient and an SDKWebViewClient carrying the optional progress bar or
 * dialog, then strips interfaces the platform injects on old releases. JavaScript bridges are
 * mirrored in a name-to-object map so callers can query them, and invokeJSMethod calls page
 * functions back. An optional gesture detector turns vertical flings into scroll callbacks, and
 * onDestroy tears the view down in a fixed order and drops both clients.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.model.WebViewListener;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;
import java.util.Map;

public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";
    protected SDKWebChromeClient webChromeClient;
    protected SDKWebViewClient webViewClient;

    protected Context mContext;
    /**
     * Mirror of every bridge added through addJavascriptInterface, keyed by its JavaScript name. A
     * second add under the same name replaces the earlier object, and removeJavascriptInterface
     * drops the entry.
     */
    protected Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();

    /**
     * Stays null until setWebviewScroolCallback gets a non-null callback; from then on
     * onTouchEvent feeds it every event.
     */
    protected GestureDetector mGestureDetector;    // 手势监听器

    protected IExtendView extendView;   //当前中承接的 WebView 的自定义新的容器

    /**
     * Told onAttached at the end of construction and onDetached at the start of onDestroy, in each
     * case only when non-null.
     */
    protected WebViewListener mPresenter;   //让 SDKWebView 与周期同步

    public SDKWebView(Activity activity) {
        super(activity, null);
        // The WebView itself is built on the Activity, while mContext and both clients get this
        // wrapper, whose base is switched to the Activity. closePage and
        // SDKWebViewClient.getActivity unwrap it one level to reach the Activity again.
        MutableContextWrapper contextWrapper = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
        contextWrapper.setBaseContext(activity);
        init(contextWrapper, null, null);

        if (mPresenter != null) {
            mPresenter.onAttached(this);
        }
    }

    public SDKWebView(MutableContextWrapper context) {
        this(context, null, null);
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar lProgressBar) {
        this(context, lProgressBar, null);
    }

    public SDKWebView(MutableContextWrapper context, Dialog lProgressDialog) {
        this(context, null, lProgressDialog);
    }

    /**
     * All the MutableContextWrapper constructors end here. A null progress bar or dialog makes
     * init build that client without the indicator.
     */
    public SDKWebView(MutableContextWrapper context, ProgressBar lProgressBar, Dialog lProgressDialog) {
        super(context, null);
        init(context, lProgressBar, lProgressDialog);

        if (mPresenter != null) {
            mPresenter.onAttached(this);
        }
    }

    /**
     * 在 API 11~16 上移除系统默认注入的 JS 接口
     * @param webview
     */
    private static final void removeJavascriptInterfaces(WebView webview) {
        // Runs last in init. Any Throwable is printed and swallowed, so construction still
        // completes if removal fails on a given release.
        try {
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
                webview.removeJavascriptInterface("searchBoxJavaBridge_");
                webview.removeJavascriptInterface("accessibility");
                webview.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes cookies to persistent storage. API 21+ flushes CookieManager directly; older releases
     * go through CookieSyncManager, which must be created before getInstance can be called.
     */
    private void syncCookie() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(mContext);
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // The platform registers the bridge first and the map is updated afterwards.
        // existJavascriptInterface and getJavascriptInterface therefore reflect only names added
        // through this override.
        super.addJavascriptInterface(object, name);
        javascriptInterfaces.put(name, object);
    }

    /**
     * Finishes the hosting Activity only when mContext is that Activity or a ContextWrapper whose
     * direct base is one, since only one wrapper level is unwrapped. After the Activity
     * constructor the wrapper's base is the Activity, so it is finished; any other context makes
     * the call do nothing.
     */
    public void closePage() {
        Context context = mContext;
        if(context != null) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper)context).getBaseContext();
            }
            if (context instanceof Activity) {
                ((Activity)context).finish();
            }
        }
    }

    public boolean existJavascriptInterface(String name) {
        return javascriptInterfaces.containsKey(name);
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public void goBackPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    public void goForwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    public void hideNavigationContainer() {
        LogHelper.d(TAG, "hideNavigationContainer:" + this);
        // Searches from the root of the whole window hierarchy, not just this view's children, for
        // the first view tagged "NavigationContainer"; GONE also frees its layout space.
        View navigationContainer = this.getRootView().findViewWithTag("NavigationContainer");
        if (navigationContainer != null) {
            navigationContainer.setVisibility(View.GONE);
        }
    }

    protected void init(Context context, ProgressBar lProgressBar, Dialog lProgressDialog) {
        // mContext must be set before initSetting, which reads its application info and cache
        // directory.
        mContext = context;
        initSetting();

        setHorizontalScrollBarEnabled(false); //水平不显示小方块
        setVerticalScrollBarEnabled(false); //垂直不显示小方块

        // 设置 WebChromeClient 对象
        if (lProgressBar != null) {
            // The progress bar, when given, is handed to the chrome client; setProgressBar can
            // replace it later.
            webChromeClient = new SDKWebChromeClient(context, lProgressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(context);

        }
        setWebChromeClient(webChromeClient);
        // 设置 WebViewClient 对象
        if (lProgressDialog != null) {
            // The dialog goes to the view client, which shows it on page start and dismisses it on
            // page finish.
            webViewClient = new SDKWebViewClient(context, lProgressDialog);
        } else {
            webViewClient = new SDKWebViewClient(context);
        }
        setWebViewClient(webViewClient);

        removeJavascriptInterfaces(this);
    }

    public void initSetting() {
        // init WebView setting
        final WebSettings webSettings = getSettings();
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of page contents is switched on only when the app is built
            // debuggable. The setting is static and applies to every WebView in the process.
            setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        //允许 https 页面加载 http 资源
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 允许WebView使用Cookies
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Third-party cookie acceptance is set per WebView and exists from API 21, hence the
            // version check and the instance argument.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        //支持内容重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);

        // 启用WebView的JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 支持通过js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置支持文档对象模型存储
        webSettings.setDomStorageEnabled(true);

        //支持缩放
        webSettings.setSupportZoom(true);
        // Pinch zoom stays on, while the on-screen zoom buttons are hidden further down on
        // releases above 11.
        webSettings.setBuiltInZoomControls(true);

        // 设置网页在加载的时候缩小(scale)以适应 view相同宽度
        webSettings.setUseWideViewPort(true);
        // 不显示内置的Zoom控件
        if (Build.VERSION.SDK_INT > 11) {
            webSettings.setDisplayZoomControls(false);
        }

        //缩小内容以适应屏幕宽度，与setUseWideViewPort(true)配合使用
        webSettings.setLoadWithOverviewMode(true);

        // 1024 * 1024 * 10 is 10,485,760 bytes, 10 MiB of application cache, stored in the app's
        // cache directory given to setAppCachePath.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);// 设置缓冲空间
        webSettings.setAppCacheEnabled(true);// 设置 Application Caches缓沖机制是否启用
        webSettings.setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath()); //设置 Application Caches 缓存目录

        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setLoadsImagesAutomatically(true);// 自动加载网页图片资源
    }

    /**
     * Calls a page-level JavaScript function by name. params is pasted in verbatim as the argument
     * list, so it must already be valid JavaScript, such as a quoted string or JSON. An empty
     * methodName does nothing.
     */
    public void invokeJSMethod(final String methodName, final String params) {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }

        final String kInvokeURLFormat = "javascript:%s(%s)";
        // For example, methodName onLogin with params {"ok":1} gives javascript:onLogin({"ok":1}),
        // and null params gives javascript:onLogin().
        String url = String.format(kInvokeURLFormat, methodName, params != null ? params : "");
        LogHelper.i(TAG, "invokeJSMethod url = " + url);
        // KitKat and later run the string with evaluateJavascript, whose result is only logged;
        // older releases load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + s);
                }
            });
        } else {
            loadUrl(url);
        }
    }

    public void load(String url) {
        if (StringUtils.isNotEmpty(url)) {
            // The URL is also stored as the view tag, so getTag reports the last requested URL. An
            // empty URL only logs a warning.
            setTag(url);
            loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void loadData(String data) {
        if (StringUtils.isNotEmpty(data)) {
            setTag(data);
            // With a null base URL the HTML loads without an origin of its own, so relative links
            // in it have nothing to resolve against. The HTML itself becomes the view tag.
            loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Tears the view down, and the instance must not be used afterwards. The presenter and the
     * chrome client are told first, while both are still intact.
     */
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDetached(this);
        }

        if (webChromeClient != null) {
            webChromeClient.onDestory();
        }

        // Loading an empty page replaces the current document before the rest of the teardown.
        loadDataWithBaseURL(null,"", "text/html", "utf-8", null);

        //先把webview从其他组件中移除
        ViewGroup viewGroup = (ViewGroup) getParent();
        // The view leaves its parent before destroy(), as the platform expects for a WebView that
        // is being destroyed.
        viewGroup.removeView(this);

        removeAllViews();
        stopLoading();
        getSettings().setJavaScriptEnabled(false);

        this.setWebChromeClient(null);
        this.setWebViewClient(null);
        clearHistory();

        freeMemory();
        destroy();

        // With the clients nulled, setProgressBar, setProgressDialog and onActivityResult do
        // nothing because of their null checks.
        webChromeClient = null;
        webViewClient = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, and the WebView's own handling is skipped only when
        // the detector reports the event consumed. Its listener returns false from onFling, so
        // flings still scroll the page.
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void reloadPage() {
        reload();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        javascriptInterfaces.remove(name);
    }

    public void setExtendView(IExtendView extendView) {
        this.extendView = extendView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        if (webChromeClient != null) {
            webChromeClient.mProgressBar = progressBar;
        }
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        if (webViewClient != null) {
            webViewClient.mProgressDialog = progressDialog;
        }
    }

    /**
     * A null callback leaves any earlier detector in place; a non-null one replaces it.
     */
    public void setWebviewScroolCallback(WebViewScrollCallback callback) {
        if (callback != null) {
            mGestureDetector = new GestureDetector(new CustomGestureDetector(callback));
        }
    }

    public void load(String url, HashMap<String, String> paramsMap) {
        if (StringUtils.isNotEmpty(url)) {
            setTag(url);
            // paramsMap is sent as extra HTTP request headers for this load only.
            loadUrl(url, paramsMap);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    /**
     * Maps vertical flings to WebViewScrollCallback calls using a 20-pixel threshold. Every path
     * returns false, so the fling is never consumed here.
     */
    protected class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private WebViewScrollCallback mCallback;

        public CustomGestureDetector(WebViewScrollCallback callback) {
            mCallback = callback;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Null start or end events, or more than one pointer in either, are ignored.
                if (e1 == null || e2 == null
                    || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {//多点触碰
                    return false;
                } else if (e1.getY() - e2.getY() > 20f) { //向上滑动
                    if (mCallback != null) {
                        mCallback.onScrollDown();
                    }
                    return false;
                } else if (e1.getY() - e2.getY() < -20f) { //向下滑动
                    if (mCallback != null) {
                        mCallback.onScrollUp();
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public interface WebViewScrollCallback {
        void onScrollUp();
        void onScrollDown();
    }

}
