package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.popup.PopupManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.floatwindow.FloatWindowHandler;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;
import com.lanrato.riversdk.push.PushNotificationManager;
import com.lanrato.riversdk.storage.ConditionStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the server's configs bring to the player: the review dialog on its game event (once), and
 * a gift code found on the clipboard redeemed on the role report.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest extends GameHost {

    @Override
    protected void beforeLaunch() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("gift", "VIP2026"));
        // Handed out at init: the review dialog's trigger.
        try {
            server.backend.triggers.put(new JSONObject("{\"eventName\":\"boss_won\",\"isSetEventValue\":false,\"eventValue\":\"\","
                    + "\"tcaAction\":\"appScore\",\"tcaActionId\":\"7\",\"isAsk\":true,\"isLock\":false,\"stage\":1}"));
            server.backend.triggers.put(new JSONObject("{\"eventName\":\"shop_open\",\"isSetEventValue\":false,\"eventValue\":\"\","
                    + "\"tcaAction\":\"sdkPopup\",\"tcaActionId\":\"9\",\"isAsk\":true,\"isLock\":false,\"stage\":1}"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK shows one review dialog per process; each test starts the game anew. */
    @After
    public void forgetReviewDialog() {
        GameReviewManager.getInstance().removeLocalConfig(game);
    }

    @Test
    public void reviewDialogShowsOnceForItsEvent() throws Exception {
        server.backend.reviewConfig = new JSONObject("{\"valid\":true,\"tca\":false,\"data\":{\"eventName\":\"level_up\",\"eventValue\":\"5\","
                + "\"badType\":\"2\",\"badUrl\":\"https://game.example/complain\",\"showInfo\":{\"how_to_evaluate\":\"Enjoying the game?\","
                + "\"encourage\":\"Rate us\",\"need_bad\":\"Tell us\"}}}");
        loginAndReportRole();
        Dialog before = ShadowDialog.getLatestDialog();
        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", "level_up", "4");
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());

        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", "level_up", "6");
        settle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertNotSame(before, review);
        TextView text = review.findViewById(review.getContext().getResources().getIdentifier("tv_review_text", "id", review.getContext().getPackageName()));
        assertEquals("Enjoying the game?", text.getText().toString());
        // Closed by the player; the next role report brings the config again, but the event has
        // had its dialog.
        tap(review, "review_close");
        reportRole();

        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", "level_up", "7");
        settle();
        assertSame(review, ShadowDialog.getLatestDialog());
    }

    /** Shows the review dialog of a config whose complaints go the given way ("1": in the app). */
    private Dialog reviewWithComplaintType(String badType) throws Exception {
        server.backend.reviewConfig = new JSONObject("{\"valid\":true,\"tca\":false,\"data\":{\"eventName\":\"level_up\",\"eventValue\":\"5\","
                + "\"badType\":\"" + badType + "\",\"badUrl\":\"https://game.example/complain\",\"showInfo\":{\"how_to_evaluate\":\"Enjoying the game?\"}}}");
        loginAndReportRole();
        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", "level_up", "6");
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reviewComplaintOpensTheBadReviewPage() throws Exception {
        tap(reviewWithComplaintType("2"), "btn_app_complain");
        // The page opens in the browser.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains("complain"));
    }

    @Test
    public void reviewComplaintInTheAppShowsTheComplaintPage() throws Exception {
        tap(reviewWithComplaintType("1"), "btn_app_complain");
        Dialog complaint = ShadowDialog.getLatestDialog();
        assertEquals("GameComplainDialog", complaint.getClass().getSimpleName());
        WebView page = (WebView) findByClass(complaint.getWindow().getDecorView(), WebView.class);
        assertEquals("https://game.example/complain", shadowOf(page).getLastLoadedUrl());
    }

    /** In TCA mode the review dialog waits for its trigger's event and the server's go-ahead. */
    @Test
    public void reviewTriggerShowsTheDialogOnItsEvent() throws Exception {
        server.backend.reviewConfig = new JSONObject("{\"valid\":true,\"tca\":true,\"data\":{\"badType\":\"2\","
                + "\"badUrl\":\"https://game.example/complain\",\"showInfo\":{\"how_to_evaluate\":\"Enjoying the game?\"}}}");
        loginAndReportRole();
        Dialog before = ShadowDialog.getLatestDialog();
        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", "boss_won", "1");
        settle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertNotSame(before, review);
        assertTrue(texts(review.getWindow().getDecorView()).contains("Enjoying the game?"));
    }

    @Test
    public void notificationTapOpensItsPageAndIsReported() throws Exception {
        loginAndReportRole();
        assertTrue(server.backend.pushTokens.containsKey(server.backend.accounts.keySet().iterator().next()));
        game.onNewIntent(new Intent(FloatWindowHandler.ACTION_OPEN_GAME_ACTIVITY).putExtra("SEND_ID", "m42")
                .putExtra("FUNCTION_OPEN", "webview").putExtra("FORWARD_LINK", "https://game.example/event"));
        settle();
        Activity page = nextActivity();
        SDKWebView web = (SDKWebView) findByClass(page.getWindow().getDecorView(), SDKWebView.class);
        // The page opens signed in through the passport, which forwards to the notification's link.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("forward=https%3A%2F%2Fgame.example%2Fevent"));
        assertEquals(java.util.List.of("m42"), server.backend.pushClicks);
    }

    /**
     * With notifications off, the permission dialog asks soon after login, then not again within
     * a week, and after the fourth time not within a month.
     */
    @Test
    public void notificationPermissionDialogKeepsItsWait() throws Exception {
        shadowOf((NotificationManager) game.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        loginAndReportRole();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("NoticePermissionDialog", first.getClass().getSimpleName());
        first.dismiss();

        PushNotificationManager.INSTANCE.checkPermissionStatus(game);
        assertSame(first, ShadowDialog.getLatestDialog());
        long eightDaysAgo = System.currentTimeMillis() - Duration.ofDays(8).toMillis();
        ConditionStore.getInstance().savePermissionDialogTime(game, eightDaysAgo);
        PushNotificationManager.INSTANCE.checkPermissionStatus(game);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.dismiss();
        ConditionStore.getInstance().savePermissionDialogCount(game, 4);
        ConditionStore.getInstance().savePermissionDialogTime(game, eightDaysAgo);
        PushNotificationManager.INSTANCE.checkPermissionStatus(game);
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void clipboardGiftCodeIsRedeemedOnceOnTheRoleReport() throws Exception {
        server.backend.giftCodes.add("VIP2026");
        loginAndReportRole();
        assertTrue(server.backend.redeemed.containsKey("VIP2026"));
        reportRole();
        assertEquals(java.util.List.of("VIP2026"), server.backend.giftRequests);
    }

    private static JSONObject popupConfig(int maxTimesInDay, int showIntervalHours) throws Exception {
        return new JSONObject("{\"popupLink\":\"https://game.example/popup\",\"tcaMode\":false,\"maxTimesInDay\":"
                + maxTimesInDay + ",\"showInterval\":" + showIntervalHours + ",\"autoDismiss\":0,\"adList\":[{\"eventName\":"
                + "\"level_up\",\"popupId\":\"p1\",\"adStartTime\":0,\"adEndTime\":4102444800000,\"tcaActionId\":\"\"},{\"eventName\":"
                + "\"season_end\",\"popupId\":\"p2\",\"adStartTime\":0,\"adEndTime\":1000,\"tcaActionId\":\"\"}]}");
    }

    /** In TCA mode a popup waits for its trigger's event and the server's go-ahead. */
    @Test
    public void popupTriggerShowsItsPopupOnItsEvent() throws Exception {
        server.backend.popupConfig = new JSONObject("{\"popupLink\":\"https://game.example/popup\",\"tcaMode\":true,"
                + "\"maxTimesInDay\":2,\"showInterval\":0,\"autoDismiss\":0,\"adList\":[{\"eventName\":\"shop_open\","
                + "\"popupId\":\"p9\",\"adStartTime\":0,\"adEndTime\":4102444800000,\"tcaActionId\":\"9\"},{\"eventName\":"
                + "\"shop_open\",\"popupId\":\"p8\",\"adStartTime\":0,\"adEndTime\":4102444800000,\"tcaActionId\":\"8\"}]}");
        loginAndReportRole();
        assertNull(popupShownOn("level_up"));
        GM99JSMethod page = popupShownOn("shop_open");
        // The page asks for its ads: those of the trigger that fired.
        page.initPopupInfo("{\"callback\":\"showAds\"}");
        settle();
        String call = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("javascript:showAds(") && call.contains("p9") && !call.contains("p8"));
    }

    /** The popup page's web view, left in the pool where the SDK keeps it. */
    private SDKWebView popupView() {
        SDKWebView view = WebViewPool.getInstance().obtainView(game, PopupManager.POPUP_WEBVIEW_TAG);
        WebViewPool.getInstance().recycle(view);
        return view;
    }

    /** The popup last shown. */
    private Activity popup;

    /**
     * Closes the popup last shown and sends the game event; when the SDK preloads the popup page
     * out of sight, the page says it is ready and the popup shows it. The page's bridge, or null
     * when nothing was preloaded.
     */
    private GM99JSMethod popupShownOn(String event) throws Exception {
        if (popup != null) {
            popup.finish();
            settle();
        }
        popupView().loadUrl("about:blank");
        RiverSDKApi.getInstance().sqSDKTrackGameEvent("1", event, "1");
        settle();
        SDKWebView preloaded = popupView();
        if (!shadowOf(preloaded).getLastLoadedUrl().contains("popup")) {
            return null;
        }
        GM99JSMethod page = (GM99JSMethod) preloaded.getJavascriptInterface("sdkCtrl");
        page.onPopupWindowFinished("{}");
        settle();
        popup = nextActivity();
        assertEquals("WebViewActivity", popup.getClass().getSimpleName());
        return page;
    }

    /** A popup closes by itself after its time, unless the player visits its page. */
    @Test
    public void popupClosesByItselfUnlessItsPageIsVisited() throws Exception {
        server.backend.popupConfig = popupConfig(5, 0).put("autoDismiss", 2);
        loginAndReportRole();
        popupShownOn("level_up");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(popup.isFinishing());

        Thread.sleep(5100);
        popupShownOn("level_up").notifyVisit("{\"url\":\"https://game.example/popup/item\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(popup.isFinishing());
    }

    @Test
    public void popupOfAnEventShowsWhenItsPageIsReady() throws Exception {
        server.backend.popupConfig = popupConfig(2, 0);
        loginAndReportRole();
        // The other ad's time is over.
        assertNull(popupShownOn("season_end"));
        assertNotNull(popupShownOn("level_up"));
    }

    /**
     * A popup does not show again within its interval, more often than its day allows, or within
     * the days that the player asked it to hide; the role report takes the server's config anew.
     * The SDK shows no two popups within five seconds of the real clock.
     */
    @Test
    public void popupKeepsItsIntervalDayCountAndHideDays() throws Exception {
        server.backend.popupConfig = popupConfig(2, 1);
        loginAndReportRole();
        assertNotNull(popupShownOn("level_up"));
        Thread.sleep(5100);
        assertNull(popupShownOn("level_up"));

        server.backend.popupConfig = popupConfig(2, 0);
        reportRole();
        assertNotNull(popupShownOn("level_up"));
        Thread.sleep(5100);
        assertNull(popupShownOn("level_up"));
        // The day's count starts again on another day.
        game.getSharedPreferences("RIVERSDK_POPUP_SP_STORAGE", Context.MODE_PRIVATE).edit()
                .putLong("PREF_LAST_POPUP_TIME", System.currentTimeMillis() - Duration.ofDays(2).toMillis()).commit();
        assertNotNull(popupShownOn("level_up"));
        Thread.sleep(5100);

        server.backend.popupConfig = popupConfig(5, 0);
        reportRole();
        popupShownOn("level_up").hideWindowWithinDays("{\"checked\":1,\"days\":1,\"popupIds\":\"p1\",\"popupEvent\":\"level_up\"}");
        Thread.sleep(5100);
        assertNull(popupShownOn("level_up"));
    }
}
