/*
 * Serves the SDK's purchase calls for Google Play by handing them to one BillingHelper. It
 * translates between the SDK's StorePurchaseData and PurchaseProductDetails and the billing
 * client's Purchase and SkuDetails. Each asynchronous call wraps the caller's listener in an
 * adapter that passes cancel, error and failure through unchanged and converts only the success
 * payload. The conversions are round trips: a queried product keeps its original JSON so purchase
 * can rebuild SkuDetails from it, and a purchase keeps its JSON and signature so acknowledgement
 * can rebuild the Purchase. Consumption is answered locally as success, while acknowledgement goes
 * to the helper and its result is re-keyed by handleConsumeResult.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.billing.BillingHelper;
import com.lanrato.riversdk.billing.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {

    private static final String TAG = "GooglePlayPurchaseHandlerV9";
    /**
     * Created once in the constructor and shared by all calls that reach the billing client.
     */
    private final BillingHelper billingHelper;

    public GooglePlayPurchaseHandlerV9() {
        billingHelper = new BillingHelper();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


    /**
     * The helper is reset here rather than in init, which does nothing.
     */
    @Override
    public void initialize(Context context) {
        if (billingHelper != null) {
            billingHelper.reset();
        }
    }

    @Override
    public String getName() {
        return "GooglePlayPurchase3.0.0";
    }

    @Override
    public void queryPurchases(Context context, final PurchaseListener<Integer> listener) {
        // The helper answers the caller's listener directly; no conversion is applied.
        billingHelper.queryPurchases(context, listener);
    }

    @Override
    public void init(Context context) {
        //nothing to do
    }

    /**
     * Reports every purchase as consumed; nothing is sent to the billing client.
     */
    @Override
    public void consumePurchases(Context context, List<StorePurchaseData> purchase,
                                 final PurchaseListener<Map<String, Object>> listener) throws Exception {
        // The fail map is always empty and the success list is a copy of the input. They sit under
        // lowercase keys, unlike the uppercase ones handleConsumeResult produces. A null list
        // makes the ArrayList copy throw NullPointerException.
        Map<StorePurchaseData, PurchaseResult> failMap = new HashMap<>();
        List<StorePurchaseData> successList = new ArrayList<>(purchase);
        Map<String, Object> consumeResult = new HashMap<>();
        consumeResult.put("consume_fail_map", failMap);
        consumeResult.put("consume_succ_list", successList);
        listener.onSuccess(consumeResult);
    }

    /**
     * Turns the helper's acknowledgement result, expected to hold billing-client Purchase and
     * BillingResult objects under consume_fail_map and consume_succ_list, into SDK objects under
     * CONSUME_FAIL_MAP and CONSUME_SUCCESS_LIST. The raw casts are unchecked, so a wrong element
     * type only fails as ClassCastException during conversion. A missing success list becomes an
     * empty list, but the fail map must be present because convertFailMap reads its entries
     * without a null check.
     */
    private void handleConsumeResult(Map<String, Object> consumeResult,
                                     final PurchaseListener<Map<String, Object>> listener) {
        Map<String, Object> result = new HashMap<>();
        Map consume_fail_map = consumeResult.get("consume_fail_map") == null ? null
                : (Map) consumeResult.get("consume_fail_map");
        Map<StorePurchaseData, PurchaseResult> failResult = new HashMap<>();
        failResult.putAll(convertFailMap(consume_fail_map));
        // 消费失败的订单
        result.put("CONSUME_FAIL_MAP", failResult);
        // 消费成功的订单
        List consume_succ_list = consumeResult.get("consume_succ_list") == null ? null :
                (List) consumeResult.get("consume_succ_list");
        List<StorePurchaseData> successResult = new ArrayList<>();
        successResult.addAll(toStorePurchases(consume_succ_list));
        result.put("CONSUME_SUCCESS_LIST", successResult);
        listener.onSuccess(result);
    }

    /**
     * Queries the details of in-app products.
     *
     * @param context   The current context of the application, such as the current activity page
     * @param productId product ids
     * @param listener  know whether we should deliver the item by Callback
     */
    @Override
    public void queryProductList(Context context, List<String> productId, final PurchaseListener<List<PurchaseProductDetails>> listener) {
        // Type 1 selects "inapp" in queryProducts, so subscriptions are never listed here.
        queryProducts(context, 1, productId,
                listener);
    }


    /**
     * Get product details.
     *
     * @param context
     * @param productId product id
     * @param listener  know whether we should deliver the item by Callback
     */
    @Override
    public void queryProductDetails(Context context, final String productId,
                                    final PurchaseListener<PurchaseProductDetails> listener) {
        // The reply is searched for an entry whose SKU equals productId. If none matches, or the
        // list is empty, the caller still gets success, with details that carry only the platform.
        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.add(productId);

        billingHelper.querySkuDetails(context, productIdList, new PurchaseListener<List<SkuDetails>>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails targetSkyDetail = null;
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        targetSkyDetail = skuDetails;
                        break;
                    }
                }
                if (targetSkyDetail != null) {
                    listener.onSuccess(toPurchaseProductDetails(targetSkyDetail));
                } else {
                    listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    /**
     * Starts the purchase flow.
     *
     * @param activity  The current context of the application, such as the current activity page
     * @param orderInfo
     * @param listener  know whether we should deliver the item by Callback
     */
    @Override
    public void purchaseAsync(Activity activity, OrderInfo orderInfo,
                              PurchaseListener<StorePurchaseData> listener) {
        // Delegates to purchase, so both names run the same billing flow.
        purchase(activity, orderInfo, listener);
    }


    /**
     * @param context
     * @param platformConfig
     * @param listener       know whether we should deliver the item by Callback
     */
    @Override
    public void queryPurchaseState(Context context, PlatformInfo.PlatformConfig platformConfig,
                                   PurchaseListener<Integer> listener) {
        LogHelper.i(TAG, "PlatformConfig : " + StringUtils.toJson(platformConfig));
        // With a null config nothing is called and the listener never hears back. Otherwise the
        // config's API key goes to the helper's connect, which answers the listener directly.
        if (platformConfig != null) {
            String googlePlayKey = platformConfig.getApiKey();
            billingHelper.connect(context, googlePlayKey, listener);
        }
    }

    /**
     * acknowledgement products
     *
     * @param context
     * @param purchase
     * @param listener know whether we should deliver the item by Callback
     */
    @Override
    public void acknowledgePurchase(Context context, final StorePurchaseData purchase,
                                    final PurchaseListener<StorePurchaseData> listener) {
        // toPlatPurchase rebuilds the Purchase from the stored original JSON and signature and
        // yields null if the JSON does not parse; in that case null is what the helper receives.
        // On success the acknowledged Purchase is converted back into a fresh StorePurchaseData.
        billingHelper.acknowledgePurchase(context, toPlatPurchase(purchase), new PurchaseListener<Purchase>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(Purchase purchase) {
                listener.onSuccess(toStorePurchaseData(purchase));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    /**
     * acknowledgement products
     *
     * @param context
     * @param purchases
     * @param listener  know whether we should deliver the item by Map
     */
    @Override
    public void acknowledgePurchases(Context context, List<StorePurchaseData> purchases,
                                     final PurchaseListener<Map<String, Object>> listener) {
        // Each purchase is rebuilt as in acknowledgePurchase, so one whose JSON fails to parse
        // becomes a null element here. Success goes through handleConsumeResult, so the caller
        // sees the uppercase keys.
        final List<Purchase> platPurchase = toPlatformPurchases(purchases);
        billingHelper.acknowledgePurchases(context, platPurchase, new PurchaseListener<Map<String, Object>>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(Map<String, Object> consumeResult) {
                handleConsumeResult(consumeResult, listener);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }


    /**
     * Acquire product details.
     *
     * @param context   The current context of the application, such as the current activity page
     * @param productId product id
     * @param listener  know whether we should deliver the item by Callback
     */

    @Override
    public void queryProductDetailsAsync(Context context, final String productId,
                                         final PurchaseListener<PurchaseProductDetails> listener) {
        // Same SKU matching and empty-details fallback as queryProductDetails, but through the
        // helper's async query.
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);

        billingHelper.querySkuDetailsAsync(context, productIdList, new PurchaseListener<List<SkuDetails>>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails targetSkyDetail = null;
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        targetSkyDetail = skuDetails;
                        break;
                    }
                }
                if (targetSkyDetail != null) {
                    listener.onSuccess(toPurchaseProductDetails(targetSkyDetail));
                } else {
                    listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });

    }

    @Override
    public void isSubscriptionsSupported(Context context, PurchaseListener<Integer> listener) {
        // The helper answers the caller's listener directly.
        billingHelper.isSubscriptionsSupported(context, listener);
    }

    /**
     * The subscription's details, as queryProductDetailsAsync gives a product's: no match still
     * reports success with empty details.
     */
    @Override
    public void querySubscriptionDetails(Context context, final String productId,
                                         final PurchaseListener<PurchaseProductDetails> listener) {
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        // Queries with type "subs" so subscription SKUs are found; the first exact SKU match is
        // returned and the loop stops there.
        billingHelper.querySkuDetailsByType(context, "subs", productIdList, new PurchaseListener<List<SkuDetails>>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (productId.equals(skuDetails.getSku())) {
                        listener.onSuccess(toPurchaseProductDetails(skuDetails));
                        return;
                    }
                }
                listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    /**
     * The store's purchase flow takes the subscription's "subs" details as it takes a product's.
     */
    @Override
    public void launchSubscription(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> listener) {
        purchase(activity, orderInfo, listener);
    }

    @Override
    public void purchase(Activity activity, OrderInfo orderInfo,
                         final PurchaseListener<StorePurchaseData> listener) {
        billingHelper.launchPurchaseFlow(activity, toSkuDetails(orderInfo.getProductDetails()),
                orderInfo.getObfuscatedAccountId(), orderInfo.getObfuscatedProfileId(),
                new PurchaseListener<Purchase>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(Purchase purchase) {
                listener.onSuccess(toStorePurchaseData(purchase));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }


    /**
     * A null or empty input gives an empty list. An element whose JSON fails to parse is added as
     * null, so the output keeps the input's size and order.
     */
    public List<Purchase> toPlatformPurchases(List<StorePurchaseData> storePurchases) {
        List<Purchase> platPurchases = new ArrayList<>();
        if (storePurchases != null && storePurchases.size() > 0) {
            for (StorePurchaseData storePurchaseData : storePurchases) {
                platPurchases.add(toPlatPurchase(storePurchaseData));
            }
        }
        return platPurchases;
    }

    /**
     * A null or empty input gives an empty list; otherwise there is one StorePurchaseData per
     * purchase, in order.
     */
    public List<StorePurchaseData> toStorePurchases(List<Purchase> purchases) {
        List<StorePurchaseData> result = new ArrayList<>();
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                result.add(toStorePurchaseData(purchase));
            }
        }
        return result;
    }

    /**
     * Converts every entry without filtering, keeping the input order; a null or empty input gives
     * an empty list.
     */
    public List<PurchaseProductDetails> toProductDetailsList(List<SkuDetails> skuDetails) {
        List<PurchaseProductDetails> purchaseProductDetailsList = new ArrayList<>();
        if (skuDetails != null && skuDetails.size() > 0) {
            for (SkuDetails skuDetailsItem : skuDetails) {
                purchaseProductDetailsList.add(toPurchaseProductDetails(skuDetailsItem));
            }
        }
        return purchaseProductDetailsList;
    }

    @Override
    public void queryPurchaseHistory(Context context, final String productId,
                                     final PurchaseListener<List<StorePurchaseData>> listener) {
        billingHelper.queryPurchaseHistory(context, new PurchaseListener<List<Purchase>>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(List<Purchase> purchases) {
                // Each returned purchase is logged at error level and converted; a null or empty
                // reply gives an empty success list.
                List<StorePurchaseData> result = new ArrayList<>();
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        LogHelper.e(TAG, "queryPurchases :" + purchase.toString());
                        result.add(toStorePurchaseData(purchase));
                    }
                }
                listener.onSuccess(result);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    @Override
    public void consumePurchase(Context context, StorePurchaseData sdkPurchase,
                                final PurchaseListener<StorePurchaseData> listener) throws Exception {
        // Answers success with the same object the caller passed, without contacting the billing
        // client.
        listener.onSuccess(sdkPurchase);// no consume
    }

    @Override
    public void queryProducts(Context context, int purchaseType, List<String> productId,
                              final PurchaseListener<List<PurchaseProductDetails>> listener) {
        context.getApplicationContext();
        // purchaseType 2 queries "subs"; any other value, such as 1 or 0, queries "inapp".
        String type = purchaseType == 2 ? "subs" :
                "inapp";
        billingHelper.querySkuDetailsByType(context, type, productId, new PurchaseListener<List<SkuDetails>>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // All returned details are converted; unlike queryProductDetails, nothing is
                // matched against the requested ids.
                List<PurchaseProductDetails> purchaseProductDetails = toProductDetailsList(skuDetailsList);
                listener.onSuccess(purchaseProductDetails);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }


    /**
     * Convert results
     */
    public Map<StorePurchaseData, PurchaseResult> convertFailMap(Map<Purchase,
            BillingResult> originalFailMap) {
        // originalFailMap must not be null, since entrySet is called on it directly. Each failed
        // Purchase and its BillingResult are converted into a key and value of the new map.
        Map<StorePurchaseData, PurchaseResult> failMap = new HashMap<>();
        Set<Map.Entry<Purchase, BillingResult>> entry = originalFailMap.entrySet();
        Iterator<Map.Entry<Purchase, BillingResult>> iterator = entry.iterator();
        Map.Entry<Purchase, BillingResult> item;

        Purchase purchase;
        BillingResult val;
        while (iterator.hasNext()) {
            item = iterator.next();
            purchase = item.getKey();
            val = item.getValue();
            failMap.put(toStorePurchaseData(purchase),
                    toPurchaseResult(val));
        }
        return failMap;
    }


    public PurchaseResult toPurchaseResult(BillingResult result) {
        // A null result gives a PurchaseResult with whatever defaults its constructor sets;
        // otherwise code, msg and result are copied.
        PurchaseResult sdkBillingResult = new PurchaseResult();
        if (result != null) {
            sdkBillingResult.setCode(result.getCode());
            sdkBillingResult.setMsg(result.getMsg());
            sdkBillingResult.setResult(result.getResult());
        }
        return sdkBillingResult;
    }


    /**
     * Mirrors toPlatformPurchases: details that are null or whose JSON can't be parsed become null
     * entries.
     */
    public List<SkuDetails> toSkuDetailsList(List<PurchaseProductDetails> purchaseProductDetailsList) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (purchaseProductDetailsList != null && purchaseProductDetailsList.size() > 0) {
            for (PurchaseProductDetails purchaseProductDetails : purchaseProductDetailsList) {
                skuDetailsList.add(toSkuDetails(purchaseProductDetails));
            }
        }
        return skuDetailsList;
    }


    public PurchaseProductDetails toPurchaseProductDetails(SkuDetails skuDetails) {
        PurchaseProductDetails skyDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (skuDetails != null) {
            // Only type "subs" maps to purchase type 2; every other type, including null, maps to
            // 1, matching the rule in queryProducts that 2 means subscriptions.
            if ("subs".equals(skuDetails.getType())) {
                skyDetails.setPurchaseType(2);
            } else {
                skyDetails.setPurchaseType(1);
            }

            skyDetails.setProductId(skuDetails.getSku());
            skyDetails.setType(skuDetails.getType());
            skyDetails.setPrice(skuDetails.getPrice());
            skyDetails.setTitle(skuDetails.getTitle());
            skyDetails.setDescription(skuDetails.getDescription());
            // Keeping the original JSON is what lets toSkuDetails rebuild a SkuDetails for the
            // purchase flow.
            skyDetails.setJsonData(skuDetails.getOriginalJson());
            skyDetails.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Micros are stored as text; for example, a price of 0.99 held as 990000 micros
            // becomes "990000".
            skyDetails.setPriceMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
        }
        return skyDetails;
    }

    public SkuDetails toSkuDetails(PurchaseProductDetails purchaseProductDetails) {
        SkuDetails skuDetails = null;
        try {
            if (purchaseProductDetails != null) {
                // A JSONException from the SkuDetails constructor is printed and leaves null, the
                // same result as null details.
                skuDetails = new SkuDetails(purchaseProductDetails.getJsonData());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skuDetails;
    }

    public StorePurchaseData toStorePurchaseData(Purchase purchase) {
        StorePurchaseData sdkPurchase = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (purchase != null) {
            sdkPurchase.setOrderId(purchase.getOrderId());
            sdkPurchase.setPackageName(purchase.getPackageName());
            // Only the first SKU is kept, so a purchase covering several SKUs loses the rest.
            sdkPurchase.setProductId(purchase.getSkus().get(0));
            // The purchase time in epoch milliseconds is stored as decimal text.
            sdkPurchase.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            sdkPurchase.setPurchaseState(purchase.getPurchaseState());
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();

            sdkPurchase.setDeveloperPayload(identifiers == null ? "" :
                    identifiers.getObfuscatedProfileId());
            sdkPurchase.setPurchaseToken(purchase.getPurchaseToken());
            sdkPurchase.setSignature(purchase.getSignature());
            // The original JSON and signature are kept so toPlatPurchase can rebuild the Purchase
            // for acknowledgement.
            sdkPurchase.setOriginPurchaseData(purchase.getOriginalJson());
        }
        return sdkPurchase;
    }

    public Purchase toPlatPurchase(StorePurchaseData storePurchaseData) {
        Purchase purchase = null;
        try {
            if (storePurchaseData != null) {
                // The billing client's Purchase constructor parses the JSON and throws
                // JSONException on malformed text. That case is logged with the whole
                // StorePurchaseData, and null is returned.
                purchase = new Purchase(storePurchaseData.getOriginPurchaseData(),
                        storePurchaseData.getSignature());
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringUtils.toJson(storePurchaseData));
            e.printStackTrace();
        }

        return purchase;
    }


}
