/*
 * Builds the default web page view: it inflates a layout into itself, takes a WebView from
 * WebViewPool, links that WebView to the progress bar and to this view's scroll callbacks, and
 * stacks it with an optional toolbar-area extension view inside one FrameLayout content layer. The
 * constructor order matters. The layout must be inflated before the WebView is created, because
 * createSDKWebView passes progressBar on and adds into contentView. The extension view is built
 * last, because its constructor receives the WebView that already exists.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowDisplayHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;

/**
 * Web内容的View的实现
 */
public class DefaultWebContentView extends IContentView {

    protected ProgressBar progressBar; // 进度条
    protected FrameLayout contentView; // 内容层，WebView和扩展View都添加到这里

    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        // The base constructor has already stored dataBundle, created the lifecycle listener and
        // set options, so options is non-null in the steps below.
        super(activity, dataBundle);
        initView();
        createSDKWebView();
        if (!options.isHideToolbar()){
            initExtendView();
        }
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below can find the content layer and the progress bar.
        FrameLayout.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "r1_plat_core_view_webview_activity"), this);
        contentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content"));
        progressBar = findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
    }

    /**
     * 添加自定义的 View 到内容层
     *
     * @param child 要添加的View
     */
    @Override
    public void addChild(View child) {
        if (child != null && contentView != null) {
            contentView.addView(child);
        }
    }

    /**
     * 创建SDKWebView
     */
    @Override
    public void createSDKWebView() {
        // With no bundle, the empty string is used as the pool tag.
        String webviewTag = dataBundle == null ? "" : dataBundle.getStringData("WEBVIEW_TAG");
        sdkWebView = WebViewPool.getInstance().obtainView(mActivity, webviewTag);
        sdkWebView.setProgressBar(progressBar);
        sdkWebView.setWebviewScroolCallback(this);
        if (options.isTransparent()) {
            // 透明背景
            sdkWebView.setBackgroundColor(Color.TRANSPARENT);
            findViewById(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(Color.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Only opaque pages go through the cutout padding helper; a transparent page only has
            // its backgrounds cleared.
            WindowDisplayHelper.applyCutoutPaddingDefault(mActivity, this);
        }
        // This runs once sdkWebView is assigned, since initJSData does nothing while sdkWebView is
        // null.
        initJSData();
        if (contentView != null) {
            contentView.addView(sdkWebView);
        }
    }

    protected void initExtendView() {
        if (dataBundle != null) {
            createExtendView(dataBundle.getStringData("EXTEND_VIEW_PATH"));
            if (sdkWebView != null && extendView != null) {
                sdkWebView.setExtendView(extendView);
            }
        }
    }

    protected void createExtendView(String viewPath) {
        // The named class is built through a constructor taking (Activity, SDKWebView) and cast to
        // IExtendView. If reflection returns null, nothing is added. It is added after the
        // WebView, so the FrameLayout draws it on top.
        if (StringUtils.isNotEmpty(viewPath)) {
            // 创建扩展View
            Object obj = ReflectUtils.newInstance(viewPath, new Class[]{Activity.class, SDKWebView.class}, new Object[]{getActivity(), sdkWebView});
            if (obj != null) {
                extendView = (IExtendView) obj; // 设置扩展View
                if (contentView != null) {
                    contentView.addView(extendView);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else if (ActivityUtils.isActivityValid(getActivity()) && options.isBackToFinish()) {
            getActivity().finish();
        }
    }
}
