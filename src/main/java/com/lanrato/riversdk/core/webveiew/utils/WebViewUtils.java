package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.launch.DebugFlags;

/**
 * Set-up that a web view activity does once it shows: in the SDK's debug mode its pages can be
 * inspected from a desktop browser.
 */
public class WebViewUtils {

    public static void init(Activity activity) {
        WebView.setWebContentsDebuggingEnabled(DebugFlags.isDebug());
    }
}
