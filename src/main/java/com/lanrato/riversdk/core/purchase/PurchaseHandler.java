/*
 * Defines the contract each store platform implements; PurchaseManager looks up an implementation
 * by platform and hands it to its action chains. Results go back through the callback2
 * PurchaseListener, typed per operation. Initialization, purchase, async purchase,
 * acknowledgement, purchase and history queries, product detail queries and activity results are
 * abstract, so every platform must supply them. Consuming, product listing, subscription support,
 * subscription details and subscription launch have empty default bodies. A platform that does not
 * override one of these never calls the listener it receives.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * PurchaseManager casts each entry it takes from its handler map to this type, so every registered
 * purchase handler must extend it.
 */
public abstract class PurchaseHandler implements ComponentHandler {
    /**
     * These are result codes a handler can report. FAILURE is 0, which is also the code
     * PurchaseManager passes to onFailure when its platform or Activity check fails.
     */
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    public static final int CANCELLED = -1;

    /**
     * 初始化purchase
     */
    public abstract void initialize(Context context);

    /**
     * 消耗商品
     */
    public void consumePurchase(Context context, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception {

    }

    /**
     * 查询商品列表
     */
    public void queryProducts(Context context, int productType, List<String> ids, PurchaseListener<List<PurchaseProductDetails>> listener) {

    }

    /**
     * 是否支持订阅
     */
    public void isSubscriptionsSupported(Context context, PurchaseListener<Integer> listener) throws Exception {

    }

    /**
     * 查询订阅商品
     */
    public void querySubscriptionDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener) throws Exception {

    }

    /**
     * 购买订阅
     */
    public void launchSubscription(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> listener) throws Exception {

    }

    /**
     * 获取购买状态
     */
    public abstract void queryPurchaseState(Context context, PlatformInfo.PlatformConfig s, PurchaseListener<Integer> listener) throws Exception;

    /**
     * 获取用户购买的商品
     */
    public abstract void queryPurchases(Context context, PurchaseListener<Integer> listener) throws Exception;

    /**
     * Deprecated, 通过商品ID获取商品信息
     */
    @Deprecated
    public void queryProductList(Context context, List<String> ids, PurchaseListener<List<PurchaseProductDetails>> listener) {

    }

    /**
     * 批量消耗商品
     */
    public void consumePurchases(Context context, List<StorePurchaseData> spData, PurchaseListener<Map<String, Object>> purchaseListener) throws Exception {

    }

    /**
     * 查询商品详情
     */
    public abstract void queryProductDetailsAsync(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener) throws Exception;

    /**
     * 查询商品详情
     */
    public abstract void queryProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> productsDetailsListener) throws Exception;

    /**
     * 查询商品历史信息
     */
    public abstract void queryPurchaseHistory(Context context, String type, PurchaseListener<List<StorePurchaseData>> listener) throws Exception;


    /**
     * 批量认购商品
     */
    public abstract void acknowledgePurchases(Context context, List<StorePurchaseData> storePurchaseDataList, PurchaseListener<Map<String, Object>> listener) throws Exception;

    /**
     * 发起支付
     */
    public abstract void purchase(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * 异步发起支付
     */
    public abstract void purchaseAsync(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * 认购商品
     */
    public abstract void acknowledgePurchase(Context context, StorePurchaseData storePurchaseData, PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * 处理onActivityResult回调
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
