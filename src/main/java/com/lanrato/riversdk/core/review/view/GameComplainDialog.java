package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Takes a complaint inside the app: the config's complaint page in a dialog.
 */
public class GameComplainDialog extends Dialog {

    public GameComplainDialog(Activity activity, DialogParams dialogParams) {
        super(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(dialogParams.getContent().getBadUrl());
        setContentView(webView);
    }
}
