/*
 * Extends the base purchase listener so the order is created and saved on the client as soon as
 * the order-id stage starts, then kept in step with ResupplyManager. getOrderIdEnd merges the
 * server's order id into that local order, and a failed init or product query removes it again
 * through savePendingOrder. Unlike the parent, finishOrder never removes records. Records are
 * removed only in consumeEnd, once delivery has set the order status to 1 or more. Tracking events
 * here also carry the transId from purchaseInfo.
 */
package com.lanrato.riversdk.purchase.listener;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp;
import com.lanrato.riversdk.resupply.ResupplyManager;

import java.util.HashMap;
import java.util.Map;

public class APActionListener extends CPActionListener {
    public static final String AP_TAG = "APActionListener";

    public APActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusinessImp business) {
        super(context, platform, purchaseInfo, business);
        // This runs after the parent constructor has set its own TAG, so this tag is the one used
        // in every timestamp log.
        setTag(AP_TAG);
    }

    @Override
    protected void finishOrder(int statusCode) {
        // No purchase from inAppPurchaseEnd means there is nothing to finish. Otherwise the status
        // comes from setOrderStatus, and the whole orderInfo is updated or inserted rather than
        // removed. For example, deliverEnd(1) stores status 1, and a later successful consumeEnd
        // then removes the records.
        if (currentPurchase == null) {
            return;
        }
        setOrderStatus(statusCode);
        ResupplyManager.getInstance().updateOrderStatusOrInsert(orderInfo);
    }

    @Override
    protected void trackStage(String stage) {
        // This builds the same fields as the parent plus sdkTransId, but sends them as a custom
        // event instead of through trackPurchaseStatus.
        Map<String, Object> map = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, map);
        // 统一带上type字段
        map.put("type", "google");
        map.put("stage", stage);
        map.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        map.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        map.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");

        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "store", map);
    }

    @Override
    public void consumeEnd(int statusCode, String statusMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("AsyncPurchaseActionListener", "consumeEnd code=" + statusCode
                + " msg=" + statusMsg + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + ActivityUtils.getTimestamp());
        // The consume status reported by the store is copied onto currentPurchase before any
        // record is updated.
        if (storePurchaseData != null) {
            currentPurchase.setConsumeStatus(storePurchaseData.getConsumeStatus());
        }
        trackStage("consume_end");
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "consume_end");
        } else {
            // 没有订单信息时状态为-100
            int status = orderInfo == null ? -100 : orderInfo.getStatus();
            // A status of 1 or 2 from setOrderStatus means delivery is done. The flow is marked
            // aborted, and both records are removed by payload and store order id. For example,
            // deliverEnd(20051) sets status 2, so a successful consume removes it. Status 0, -1 or
            // -100 only updates the consume status.
            if (status >= 1) {
                aborted = true;
                ResupplyManager.getInstance().removeOrderAndPurData(currentPurchase.getDeveloperPayload(), currentPurchase.getOrderId());
            } else {
                //更新发现消耗状态
                ResupplyManager.getInstance().updateConsumeStatus(currentPurchase);
            }
        }
    }

    @Override
    protected void trackFailure(String statusCode, String errorCode, String errorMsg, String stage) {
        // This is the same failure map as the parent, plus sdkTransId taken from purchaseInfo.
        Map<String, Object> map = new HashMap<>();
        //平台的错误码
        map.put("statusCode", String.valueOf(statusCode));
        //标准错误码
        map.put("errorCode", errorCode);
        //错误信息
        map.put("msg", errorMsg);
        //失败出现在付费流程的哪个环节
        map.put("stage", stage);

        map.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        map.put("sdkTransId", purchaseInfo == null ? "" : purchaseInfo.getTransId());
        map.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");

        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, map);
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        super.getOrderIdStart(purchaseInfo, productDetails);
        // The local order is built from purchaseInfo and productDetails and saved at once. This
        // gives ResupplyManager a record before the server replies. getOrderIdEnd later fills in
        // the server's id.
        if (purchaseInfo != null) {
            //客户端侧创建订单信息
            orderInfo = business.createOrder("", purchaseInfo, productDetails);
            ResupplyManager.getInstance().saveOrderInfo(orderInfo);
        }
    }

    @Override
    public void getOrderIdEnd(int statusCode, String statusMsg, OrderInfo orderInfo) {
        LogHelper.d("AsyncPurchaseActionListener", "getOrderIdEnd code=" + statusCode
                + " msg=" + statusMsg + " serverOrderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + ActivityUtils.getTimestamp());

        if (aborted) {
            //发现已中断购买流程
            LogHelper.d(tag, "getOrderIdEnd purchase was abort!!");
            return;
        }
        // Without a local order, the server's order is taken as it is. Otherwise only its order id
        // is copied, which keeps the local transId, status and product details. A null server
        // order leaves the local one unchanged.
        if (this.orderInfo == null) {
            this.orderInfo = orderInfo;
        } else {
            if (orderInfo != null) {
                this.orderInfo.setOrderId(orderInfo.getOrderId());
            }
        }
        // The stored record is updated only when both ids are non-empty, so a reply without an
        // order id writes nothing.
        if (this.orderInfo != null && StringUtils.isNotEmpty(this.orderInfo.getTransId()) && StringUtils.isNotEmpty(this.orderInfo.getOrderId())) {
            ResupplyManager.getInstance().updateSdkOrderIdAsync(this.orderInfo.getTransId(), this.orderInfo.getOrderId());
        }
        trackStage("get_orderid_end");
        // The parent is not called here. A failure is reported but does not set aborted or save
        // the server order.
        if (statusCode != 1) {
            reportError(statusCode, statusMsg, "get_orderid_end");
        }
    }

    @Override
    public void initEnd(int statusCode, String statusMsg, PurchaseInfo purchaseInfo) {
        super.initEnd(statusCode, statusMsg, purchaseInfo);
        // The parent has already set aborted for a failed init. The locally saved order is removed
        // as well.
        if (statusCode != 1) {
            savePendingOrder();
        }
    }

    @Override
    public void queryProductEnd(int statusCode, String statusMsg, PurchaseProductDetails productDetails) {
        super.queryProductEnd(statusCode, statusMsg, productDetails);
        if (statusCode == 1 && productDetails != null) {
            // Details are attached only when they belong to the product being bought. A different
            // productId leaves both orderInfo and the stored record as they were.
            if (productDetails.getProductId().equals(this.purchaseInfo.getProductId())) {
                if (this.orderInfo != null) {
                    this.orderInfo.setProductDetails(productDetails);
                }
                // The stored order is updated by transId with the product id, micro-unit price and
                // currency.
                ResupplyManager.getInstance().updateProductDetailsAsync(this.purchaseInfo.getTransId(),
                        productDetails.getProductId(), productDetails.getPriceMicros(), productDetails.getCurrencyCode());
            }
        } else {
            // This is reached on a failed query or on null productDetails. The saved order is
            // removed by its transId.
            savePendingOrder();
        }
    }
}
