/*
 * Supplies the delivery step with order extras: the OrderInfo last passed to setOrderInfo is read
 * when getExtras runs. Its order id, price micros and currency code are copied into a fresh
 * Bundle.
 */
package com.lanrato.riversdk.action;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.purchase.action.DeliverAction;

public class DeliverAsyncAction extends DeliverAction {

    public static final String TAG = "DeliverAsyncAction";


    private OrderInfo orderInfo;

    public DeliverAsyncAction(String actionName) {
        super(actionName);
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    protected Bundle getExtras() {
        Bundle extras = new Bundle();
        // A null order or null product details falls back to an empty string, so all three keys
        // are always present.
        String orderId = orderInfo != null ? orderInfo.getOrderId() : "";
        extras.putString("orderId", orderId);
        PurchaseProductDetails productDetails = orderInfo != null ? orderInfo.getProductDetails() : null;
        String money = productDetails != null ? productDetails.getPriceMicros() : "";
        extras.putString("localMoney", money);
        String currency = productDetails != null ? productDetails.getCurrencyCode() : "";
        extras.putString("localCurrency", currency);
        return extras;
    }
}
