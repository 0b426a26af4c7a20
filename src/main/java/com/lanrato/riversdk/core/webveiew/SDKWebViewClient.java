package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

public class SDKWebViewClient extends WebViewClient {

    public static final String TAG = "SDKWebViewClient";
    public static final String INTENT_SCHEME = "intent://";
    /**
     * Usually the MutableContextWrapper from SDKWebView, whose base is the Activity; getActivity
     * relies on that shape.
     */
    protected Context mContext;
    /**
     * Optional. It is shown and dismissed only while its own context passes
     * ActivityUtils.isContextValid.
     */
    protected Dialog mProgressDialog;
    protected SDKWebView mSDKWebView;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog lProgressDialog) {
        mContext = context;
        mProgressDialog = lProgressDialog;
    }

    /**
     * Resolves an Activity from mContext directly or through one MutableContextWrapper level.
     * Anything else, such as a wrapper around another wrapper, gives null.
     */
    private Activity getActivity() {
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        }
        if (mContext instanceof MutableContextWrapper) {
            Context baseContext = ((MutableContextWrapper) mContext).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Both shouldInterceptRequest overloads return whatever the interceptor gives back; a null
        // response lets the WebView fetch the resource itself.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading request=" + request.getUrl());
        String url = request.getUrl().toString();
        //处理intent://scheme的请求
        if (url.startsWith(INTENT_SCHEME)) {
            startThirdApp(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading url=" + url);
        //处理intent://scheme的请求
        if (url.startsWith(INTENT_SCHEME)) {
            startThirdApp(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void startThirdApp(String url) {
        try {
            // URI_INTENT_SCHEME reads the action, package and extras encoded in the link. Clearing
            // the component and selector and adding CATEGORY_BROWSABLE makes resolution go by what
            // the intent describes, not by a class named in the link.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {// 不存在app，跳转应用市场
                String pkg = intent.getPackage();
                Uri uri = Uri.parse("market://details?id="+ pkg);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            // Any failure in parsing or starting, including no handler for the market link, is
            // printed and swallowed, so the page stays where it was.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissDialog() {
        if (mProgressDialog != null && ActivityUtils.isContextValid(mProgressDialog.getContext())) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + url);

        // Paired with showProgressDialog in onPageStarted. Each call acts only while the dialog's
        // context is still valid, so a finished Activity's dialog is not touched.
        dismissDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + url);

        showProgressDialog();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // Legacy callback that logs the failure and reports the URL, description and code to
        // RiverDataMonitor.
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl + " errorCode:" + errorCode + " description:" + description);
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
        super.onReceivedError(view, request, error);
        // request may be null here, so the log lines guard it.
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url="+(request == null ? "null" : StringUtils.toSafeString(request.getUrl())));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError method="+(request == null ? "null" : request.getMethod()));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError error=" + StringUtils.toSafeString(error));
        // WebResourceError.getDescription and getErrorCode exist only from API 23, hence the check
        // before reporting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // api23
            RiverDataMonitor.getInstance().trackWebLoadError(request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + StringUtils.toSafeString(error));
        final String kDefaultMessage = "SSL Certificate error.";
        final String kMessageSslCertificate = " Do you want to continue anyway?";
        final String kProceedButton = "continue";
        final String kCancelButton = "cancel";
        final String kDialogTitle = "SSL Certificate Error";
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityValid(activity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            String finalMessage = kDefaultMessage;
            if (error != null) {
                // Four primary errors get their own message, and any other code keeps the default.
                // For SSL_EXPIRED the dialog reads "The certificate has expired. Do you want to
                // continue anyway?".
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        finalMessage = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        finalMessage = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        finalMessage = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        finalMessage = "The certificate authority is not trusted.";
                        break;
                }
            }
            String message = finalMessage + kMessageSslCertificate;
            alertDialog.setTitle(kDialogTitle);
            alertDialog.setMessage(message);

            alertDialog.setPositiveButton(kProceedButton,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  handler.proceed();
                                              }
                                          });
            alertDialog.setNegativeButton(kCancelButton,
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  handler.cancel();
                                              }
                                          });
            // Pressing back or touching outside cancels the dialog without a button click, so this
            // listener cancels the handler too and the load still gets a decision.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
        } else {
            handler.cancel();
        }
    }

    public void setSDKWebView(SDKWebView sdkWebView) {
        mSDKWebView = sdkWebView;
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null && ActivityUtils.isContextValid(mProgressDialog.getContext())) {
            mProgressDialog.show();
        }
    }
}
