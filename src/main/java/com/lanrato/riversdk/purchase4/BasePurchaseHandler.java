/*
 * Base for per-store purchase handlers that share the business's PurchaseDao. Subclasses must
 * start the store purchase flow, query store info and consume a store purchase, each reporting
 * through a ResultCallback2, and must also implement the PurchaseParamProvider methods this
 * abstract class leaves open. Order building and login-field filling default to PurchaseUtils and
 * may be overridden.
 */
package com.lanrato.riversdk.purchase4;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

public abstract class BasePurchaseHandler implements PurchaseParamProvider {
    protected final PurchaseDao purchaseDao;

    public BasePurchaseHandler(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    protected void updatePurchaseInfo(PurchaseInfo purchaseInfo) {
        // Fills only the login fields that are empty; values already set are kept.
        PurchaseUtils.fillLoginInfo(purchaseInfo);
    }

    public OrderInfo createOrderInfo(String transId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return PurchaseUtils.buildOrderInfo(transId, purchaseInfo, productDetails);
    }

    public abstract void startPurchaseFlow(Activity context, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extra, ResultCallback2<String> callback);

    /**
     * The default does nothing and never invokes the callback.
     */
    public void queryProductList(Activity context, ResultCallback2<JSONObject> callback) {

    }

    public abstract void queryStoreInfo(Activity context, PurchaseInfo purchaseInfo, ResultCallback2<JSONObject> callback);

    public abstract void consumeStorePurchase(Activity context, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle extra, ResultCallback2<StorePurchaseData> callback);
}
