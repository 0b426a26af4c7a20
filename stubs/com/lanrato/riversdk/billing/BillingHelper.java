/*
 * Stand-in for the Play Billing client (BillingClient is an AAR on Google's Maven only, and no
 * store can be reached here). This is the SDK's boundary to the store: it connects, lists the
 * products that are asked for (without prices, as an unpublished app's test store does), and
 * answers every purchase flow as not paid (the user cancelled). Only a test may turn on
 * {@link #paid}: the flow then comes back with a purchase of the product, made from its details
 * and the ids the app gave, as the store's JSON has it. The store lists the purchases that it
 * holds; only a test may hand it one (a pre-registration item).
 */
package com.lanrato.riversdk.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.callback2.PurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingHelper {

    /** Off: every purchase flow is cancelled. Set by tests only. */
    public static boolean paid;

    /** The purchases that the store holds. Filled by tests only. */
    public static final List<Purchase> owned = new java.util.concurrent.CopyOnWriteArrayList<>();

    private boolean connected;

    public void reset() {
        connected = false;
    }

    public void connect(Context context, String apiKey, PurchaseListener<Integer> listener) {
        connected = true;
        listener.onSuccess(1);
    }

    public void queryPurchases(Context context, PurchaseListener<Integer> listener) {
        listener.onSuccess(connected ? 1 : 0);
    }

    /** 1: the store sells subscriptions. */
    public void isSubscriptionsSupported(Context context, PurchaseListener<Integer> listener) {
        listener.onSuccess(connected ? 1 : 0);
    }

    public void queryPurchaseHistory(Context context, PurchaseListener<List<Purchase>> listener) {
        listener.onSuccess(new ArrayList<>(owned));
    }

    public void querySkuDetails(Context context, List<String> productIds, PurchaseListener<List<SkuDetails>> listener) {
        querySkuDetailsByType(context, "inapp", productIds, listener);
    }

    public void querySkuDetailsAsync(Context context, List<String> productIds, PurchaseListener<List<SkuDetails>> listener) {
        querySkuDetailsByType(context, "inapp", productIds, listener);
    }

    public void querySkuDetailsByType(Context context, String type, List<String> productIds, PurchaseListener<List<SkuDetails>> listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String id : productIds) {
                JSONObject json = new JSONObject().put("productId", id).put("type", type).put("title", id)
                        .put("description", "").put("price", "").put("price_currency_code", "")
                        .put("price_amount_micros", 0);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            listener.onFailure(6, "[6]" + e.getMessage());
            return;
        }
        listener.onSuccess(details);
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String obfuscatedAccountId,
                                   String obfuscatedProfileId, PurchaseListener<Purchase> listener) {
        if (!paid || skuDetails == null) {
            listener.onCancel();
            return;
        }
        try {
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject().put("orderId", "GPA." + now).put("packageName", activity.getPackageName())
                    .put("productId", skuDetails.getSku()).put("purchaseTime", now).put("purchaseState", 1)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("obfuscatedProfileId", obfuscatedProfileId);
            listener.onSuccess(new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            listener.onFailure(6, "[6]" + e.getMessage());
        }
    }

    public void acknowledgePurchase(Context context, Purchase purchase, PurchaseListener<Purchase> listener) {
        listener.onSuccess(purchase);
    }

    public void acknowledgePurchases(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> listener) {
        Map<String, Object> result = new HashMap<>();
        result.put("consume_succ_list", new ArrayList<>(purchases));
        result.put("consume_fail_map", new HashMap<Purchase, BillingResult>());
        listener.onSuccess(result);
    }
}
