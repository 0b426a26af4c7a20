/*
 * Feeds page progress to an optional ProgressBar and runs the page's file picker through the
 * activity found under the context. onShowFileChooser keeps the page's callback and starts the
 * picker; the hosting activity must forward its onActivityResult here, which answers that callback
 * and clears it, and onDestory answers any callback still waiting. At most one request is pending
 * at a time.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Shows the page's loading progress in the web view's bar and lets a page pick a file, answered
 * from the hosting activity's result.
 */
public class SDKWebChromeClient extends WebChromeClient {

    private static final String TAG = "SDKWebChromeClient";
    /**
     * The result code the hosting activity must pass on; onActivityResult ignores every other
     * code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10086;

    protected ProgressBar mProgressBar;
    private final Context mContext;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SDKWebChromeClient(Context context) {
        this(context, null);
    }

    public SDKWebChromeClient(Context context, ProgressBar progressBar) {
        mContext = context;
        mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);
            mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return false;
        }
        // An earlier request still waiting is answered with null, as cancelled, before its
        // callback is replaced, so that page is not left without an answer.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            LogHelper.e(TAG, "onShowFileChooser " + e);
            // When no activity can take the picker intent, the callback is dropped and false tells
            // the WebView that no chooser is shown.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }

    public void onDestory() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        mProgressBar = null;
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of wrapped contexts down to the first Activity; null when the chain ends
        // without one, and onShowFileChooser then refuses.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
