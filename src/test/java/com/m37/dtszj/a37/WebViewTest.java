/*
 * Tests the web pages that the game's messages open after a guest login. Message 20009 opens the
 * user centre in WebViewActivity's SDKWebView, whose loaded URL, toolbar view and "sdkCtrl" bridge
 * are checked. The bridge's openWebView is then called as a page's script would call it, to open a
 * second page. Message 20010 opens chat in the browser, but only after a login; before one it only
 * shows a toast.
 */
package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The web views from the game's calls: the user centre in the SDK's web view with its toolbar and
 * JS bridge, chat in the browser, a page's bridge call, and the login check.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends GameHost {

    private static SDKWebView findWebView(View view) {
        return (SDKWebView) findByClass(view, SDKWebView.class);
    }

    /**
     * Message 20000 opens the login chooser, and tvGuest picks the guest login.
     */
    private void loginAsGuest() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvGuest");
    }

    @Test
    public void userCentreOpensTheSignedInPageWithToolbarAndBridge() throws Exception {
        loginAsGuest();
        post(20009, "");
        Activity page = nextActivity();
        assertEquals("WebViewActivity", page.getClass().getSimpleName());
        SDKWebView webView = findWebView(page.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The user centre is reached through login/dirLogin, with the page itself in the forward
        // parameter.
        assertTrue(url, url.contains("login/dirLogin") && url.contains("forward="));
        assertNotNull(webView.getExtendView());
        assertTrue(webView.getJavascriptInterface("sdkCtrl") instanceof GM99JSMethod);
    }

    @Test
    public void aPageOpensAnotherPageWithTheLoginParams() throws Exception {
        loginAsGuest();
        post(20009, "");
        SDKWebView webView = findWebView(nextActivity().getWindow().getDecorView());
        ((GM99JSMethod) webView.getJavascriptInterface("sdkCtrl")).openWebView("{\"url\":\"https://events.example/page\",\"appendParams\":1}");
        settle();
        // The next activity is the page that the bridge call opened.
        String url = shadowOf(findWebView(nextActivity().getWindow().getDecorView())).getLastLoadedUrl();
        // Signed in through dirLogin, which forwards to the page with the login params appended.
        assertTrue(url, url.contains("login/dirLogin") && url.contains("forward=https%3A%2F%2Fevents.example%2Fpage%3F")
                && url.contains("loginAccount%3Dguest_"));
    }

    @Test
    public void chatOpensTheBrowserAndNeedsALogin() throws Exception {
        // Before a login, chat only toasts and starts no activity.
        post(20010, "");
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        loginAsGuest();
        post(20010, "");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The chat address also passes through the login, percent-encoded in forward.
        assertTrue(browser.getDataString().contains("forward=http%3A%2F%2Fmchatkf.support.example"));
    }
}
