/*
 * Web view that keeps the base setup but swaps in its own web client and presenter. init runs the
 * base init, builds a GM99WebViewClient with or without the progress dialog, installs it and gives
 * the client a reference back to this view. Last, it replaces mPresenter with a
 * WebOperationTrackListener.
 */
package com.lanrato.riversdk.gm99.webview

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.widget.ProgressBar
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.gm99.webview.view.WebOperationTrackListener

class GM99SDKWebview @JvmOverloads constructor(
    context: MutableContextWrapper,
    progressBar: ProgressBar? = null,
    progressDialog: Dialog? = null
) :
    SDKWebView(context, progressBar, progressDialog) {

    /**
     * For callers that have a dialog but no progress bar; it passes null for the bar.
     */
    constructor(context: MutableContextWrapper, progressDialog: Dialog?) : this(context, null, progressDialog)

    override fun init(
        context: Context?,
        progressBar: ProgressBar?,
        progressDialog: Dialog?
    ) {
        super.init(context, progressBar, progressDialog)
        webViewClient = if (progressDialog != null) {
            GM99WebViewClient(context, progressDialog)
        } else {
            GM99WebViewClient(context)
        }
        setWebViewClient(webViewClient)
        webViewClient.setSDKWebView(this)
        mPresenter = WebOperationTrackListener()
    }

    companion object {
        const val TAG = "GM99SDKWebview"
    }
}
