package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * webview listener
 *
 */

public interface WebViewListener {

  /**
   *  the webview was attached.
   */
  void onAttached(SDKWebView webView);

  /**
   *  the webview was detached.
   */
  void onDetached(SDKWebView webView);

}
