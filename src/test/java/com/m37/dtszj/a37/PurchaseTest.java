package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.lanrato.riversdk.billing.BillingHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.HashMap;
import java.util.Map;

import standin.gameserver.GameServer;

/**
 * In-app purchase from the game's call through the Google Play chain on the billing stand-in and
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends GameHost {

    private final Map<String, String> result = new HashMap<>();

    /** The device's clock starts again with each test, while the SDK keeps its last purchase tap. */
    @Before
    public void forgetLastTap() throws Exception {
        Field lastTap = ActivityUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
    }

    @After
    public void notPaid() {
        BillingHelper.paid = false;
    }

    private void buy(String roleId, boolean storeScreen) throws Exception {
        buy(roleId, "gold100", 1, storeScreen);
    }

    private void buy(String roleId, String productId, int purchaseType, boolean storeScreen) throws Exception {
        // The SDK ignores a second purchase tap within a short time (on the device's clock).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        buyAtOnce(roleId, productId, purchaseType);
        if (storeScreen) {
            assertNotNull(nextActivity());
        }
    }

    private void buyAtOnce(String roleId, String productId, int purchaseType) throws Exception {
        result.clear();
        RiverSDKApi.getInstance().sqSDKInAppPurchase(game, roleId, "Hero", "5", "s1", productId, "cp-1", "remark", purchaseType, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                result.putAll(data);
                result.put("code", String.valueOf(code));
            }
        });
        settle();
    }

    @Test
    public void paidSubscriptionIsDelivered() throws Exception {
        loginAndReportRole();
        BillingHelper.paid = true;
        buy("r1", "vip_month", 2, true);
        assertEquals(result.toString(), "1", result.get("code"));
        assertEquals("vip_month", result.get("productId"));
        assertEquals("1", server.backend.orders.get(result.get("sdkOrderId")).get("delivered"));
    }

    @Test
    public void unboundGuestIsAskedToUpgradeBeforePaying() throws Exception {
        post(20000, "");
        tap(nextActivity(), "tvGuest");
        reportRole();
        buy("r1", false);
        assertEquals("UpdateDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(server.backend.orders.isEmpty());
    }

    /** Once the server says the game's own store is open, a purchase lets the player choose it. */
    @Test
    public void openOwnStoreOffersTheChannelChooser() throws Exception {
        server.backend.ownStoreOpen = true;
        loginAndReportRole();
        buy("r1", true);
        ShadowDialog.getLatestDialog().dismiss();

        buy("r1", false);
        tap(ShadowDialog.getLatestDialog(), "layout_third_payment");
        Activity page = nextActivity();
        assertEquals("WebViewActivity", page.getClass().getSimpleName());
        // The game hears that the purchase left for the store's page when the page closes.
        page.finish();
        settle();
        assertEquals("-1", result.get("code"));
        assertEquals("20070", result.get("errorCode"));
    }

    /**
     * One game session, as the SDK keeps its state for the life of the process: a purchase with a
     * missing field is refused before the store, and a tap at once after it is ignored; an unpaid
     * one ends in cancel with the tip dialog; a paid one is delivered and the game gets its order.
     */
    @Test
    public void purchasesOfOneSession() throws Exception {
        loginAndReportRole();

        buy("", false);
        assertEquals("0", result.get("code"));
        // A second tap at once is ignored.
        buyAtOnce("r1", "gold100", 1);
        assertTrue(result.isEmpty());
        assertTrue(server.backend.orders.isEmpty());

        buy("r1", true);
        assertEquals("-1", result.get("code"));
        assertEquals("[-1][10000]Purchase cancelled.", result.get("msg"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        Map<String, String> unpaid = server.backend.orders.values().iterator().next();
        assertEquals("gold100", unpaid.get("productId"));
        assertEquals(null, unpaid.get("delivered"));
        tip.dismiss();

        BillingHelper.paid = true;
        buy("r1", true);
        assertEquals("1", result.get("code"));
        assertEquals("cp-1", result.get("cpOrderId"));
        assertEquals("gold100", result.get("productId"));
        assertEquals("1", server.backend.orders.get(result.get("sdkOrderId")).get("delivered"));
    }

    @Test
    public void skuDetailsOfTheStoreComeBackByProduct() throws Exception {
        loginAndReportRole();
        RiverSDKApi.getInstance().sqSDKRequestGoogleSkuDetail(game, new java.util.ArrayList<>(java.util.Arrays.asList("gold100", "gold500")), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                result.putAll(data);
                result.put("code", String.valueOf(code));
            }
        });
        settle();
        assertEquals("1", result.get("code"));
        assertTrue(result.toString(), result.get("gold500").contains("\"productId\":\"gold500\""));
    }

    /**
     * Buys a paid item while the server is down for deliveries; the switch that it returns turns
     * the server back on.
     */
    private AtomicBoolean buyWhileDeliveryIsDown() throws Exception {
        BillingHelper.paid = true;
        loginAndReportRole();
        AtomicBoolean down = new AtomicBoolean(true);
        server.route("google_play/callback", request -> {
            if (down.get()) {
                throw new IllegalStateException("down");
            }
            server.backend.orders.get(request.params.get("orderId")).put("delivered", "1");
            return GameServer.ok(new JSONObject().put("money", 0));
        });
        buy("r1", true);
        return down;
    }

    @Test
    public void deliveryThatFailsIsResuppliedFromTheDialog() throws Exception {
        AtomicBoolean down = buyWhileDeliveryIsDown();
        Dialog resupply = ShadowDialog.getLatestDialog();
        assertTrue(resupply.isShowing());
        Map<String, String> order = server.backend.orders.values().iterator().next();
        assertEquals(null, order.get("delivered"));
        down.set(false);
        tap(resupply, "tv_confirm");
        settle();
        assertEquals("1", order.get("delivered"));
    }

    /**
     * A delivery that fails again when the player asks for it is left for later, and made when
     * the game starts again and the role is reported.
     */
    @Test
    public void deliveryLeftForLaterIsMadeWhenTheGameStartsAgain() throws Exception {
        AtomicBoolean down = buyWhileDeliveryIsDown();
        tap(ShadowDialog.getLatestDialog(), "tv_confirm");
        // The contact dialog: "retry later".
        tap(ShadowDialog.getLatestDialog(), "tv_cancel");
        assertEquals("20060", result.get("errorCode"));
        Map<String, String> order = server.backend.orders.values().iterator().next();
        assertEquals(null, order.get("delivered"));

        down.set(false);
        restartGame();
        assertEquals(null, order.get("delivered"));
        loginAndReportRole();
        assertEquals("1", order.get("delivered"));
    }

    @Test
    public void asyncModePaysBeforeTheOrderAndIsStillDelivered() throws Exception {
        SDKInformation.getInstance().getConfigMap().putData("PURCHASE_MODE", "2");
        try {
            BillingHelper.paid = true;
            loginAndReportRole();
            buy("r1", true);
            assertEquals("1", result.get("code"));
            assertEquals("1", server.backend.orders.get(result.get("sdkOrderId")).get("delivered"));
        } finally {
            SDKInformation.getInstance().getConfigMap().putData("PURCHASE_MODE", "1");
        }
    }
}
