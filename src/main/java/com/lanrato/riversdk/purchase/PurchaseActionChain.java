/*
 * Runs the standard purchase flow and attaches ids to its outcome. Order info from the order-id
 * step and store data from the in-app or subscription purchase step are kept in two static maps
 * keyed by the request's PurchaseInfo, shared by every instance and subclass. onSuccess and
 * onError remove both entries and turn them into product, transaction and order ids for the
 * listener. When the query step finds owned purchases, it inserts consume-list and
 * subscription-acknowledge steps. The acknowledge, consume, query and list steps move on after an
 * error or failure, and the list steps also move on after a cancel.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.purchase.action.PurchaseAction;
import com.lanrato.riversdk.purchase.action.SubsAckListAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseActionChain extends ActionChain {
    private static final String TAG = "PurchaseActionChain";

    public PurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    protected ActionChain createChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        return new PurchaseActionChain(getContext(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    public PurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    /**
     * Static so the ids survive across the chain objects of one run. Entries are keyed by
     * PurchaseInfo, so runs with the same key share one entry.
     */
    protected static final Map<PurchaseInfo, OrderInfo> pendingOrders = new ConcurrentHashMap<>();
    protected static final Map<PurchaseInfo, StorePurchaseData> pendingStoreData = new ConcurrentHashMap<>();
    @Override
    protected void handleResult(String step, PurchaseResult purchaseResult, Object params) {
        switch (step) {
            case "GetOrderIdAction": {
                handleOrderId(purchaseResult);
            }break;
            case "InAppPurchaseAction": {
                // 20030 and 20031 are the error codes used when the in-app or subscription
                // purchase result is not StorePurchaseData.
                handlePurchaseData(purchaseResult, 20030);
            } break;
            case "SubsPurchaseAction": {
                handlePurchaseData(purchaseResult, 20031);
            } break;
            case "QueryPurchasesAction": {
                List<StorePurchaseData> purchases = (List<StorePurchaseData>) purchaseResult.getResult();
                handleSubsAckAndConsume(this, purchases, params);
            } break;
            case "AcknowledgeAction":
            case "ConsumeAction":
            case "SubsAckListAction":
            case "ConsumeListAction": {
                try {
                    // These steps pass on the params they were given, so the step after them sees
                    // the same input.
                    proceed(getCurrentAction().getParams());
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }break;
            default:
                // Any other successful step ends the run.
                this.onSuccess(purchaseResult.getResult());
                break;
        }
    }

    private void handleOrderId(PurchaseResult purchaseResult) {
        try {
            OrderInfo orderInfo = (OrderInfo) purchaseResult.getResult();
            // ConcurrentHashMap rejects null values, so a null result throws NullPointerException
            // at this put.
            pendingOrders.put(purchaseInfo, orderInfo);
            // The next step receives the OrderInfo.
            proceed(orderInfo);
        } catch (ClassCastException e) {
            e.printStackTrace();
            this.onError(20021, ERROR_MESSAGE, null);
        }
    }

    protected void handlePurchaseData(PurchaseResult purchaseResult, int code) {
        try {
            StorePurchaseData storePurchaseData = (StorePurchaseData) purchaseResult.getResult();
            pendingStoreData.put(purchaseInfo, storePurchaseData);
            proceed(storePurchaseData);
        } catch (ClassCastException e) {
            e.printStackTrace();
            this.onError(code, ERROR_MESSAGE, null);
        }
    }

    protected void handleSubsAckAndConsume(ActionChain realChain, List<StorePurchaseData> purchases, Object params) {
        if (purchases == null || purchases.size() == 0) {
            // Without owned purchases, the next step gets the original params.
            realChain.proceed(params);
        } else {
            SubsAckListAction subsAckListAction = new SubsAckListAction("SubsAckListAction");
            // Both inserts use realChain.index, the next position, so the second insert pushes the
            // first one down. For example, [A,B,C,D] with index 3 becomes
            // [A,B,C,ConsumeList,SubsAckList,D], so consumption runs before acknowledgement.
            realChain.insertAction(realChain.index, subsAckListAction);

            ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
            realChain.insertAction(realChain.index, consumeListAction);

            // ConsumeListAction, now at index, starts with the owned purchases.
            realChain.proceed(purchases);
        }
    }

    @Override
    protected void handleError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        switch (step) {
            case "AcknowledgeAction":
            case "ConsumeListAction":
            case "ConsumeAction":
            case "QueryPurchasesAction":
            case "SubsAckListAction":
            // Errors from these steps let the run continue with the step's params. The run ends
            // here only if continuing throws ClassCastException.
            case "DeliverAction":{
                try {
                    Object params = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringUtils.toJson(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleError(step, errorCode, errorMsg, ext);
                }
            }break;
            default: {
                super.handleError(step, errorCode, errorMsg, ext);
            }
        }
    }

    @Override
    protected void handleFailed(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "AcknowledgeAction":
            case "ConsumeListAction":
            case "SubsAckListAction":
            case "ConsumeAction":
            // DeliverAction is not listed here, so a delivery failure ends the run, unlike a
            // delivery error.
            case "QueryPurchasesAction": {
                try {
                    Object params = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackFailed continue next step. params:" + StringUtils.toJson(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleFailed(step, errorCode, errorMsg, ext);
                }
            } break;
            default: {
                super.handleFailed(step, errorCode, errorMsg, ext);
            }
        }
    }

    @Override
    protected void handleCancel(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "SubsAckListAction":
            // A cancel from either list step still moves on with that step's params.
            case "ConsumeListAction": {
                try {
                    Object params = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackCancel continue next step. params:" + StringUtils.toJson(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCancel(step, errorCode, errorMsg, ext);
                }
            } break;
            default: {
                super.handleCancel(step, errorCode, errorMsg, ext);
            }
        }
    }

    @Override
    public void onCancel() {
        // Clears this request's entries so a later run with the same key does not pick them up.
        pendingOrders.remove(purchaseInfo);
        pendingStoreData.remove(purchaseInfo);
        super.onCancel();
    }

    @Override
    public void onError(int code, String msg, Map<String, Object> extra) {
        // Removes the entries it reports, so their ids are attached only once.
        OrderInfo orderInfo = pendingOrders.remove(purchaseInfo);
        StorePurchaseData storePurchaseData = pendingStoreData.remove(purchaseInfo);
        if(extra == null) {
            // An extra map supplied by the caller is filled in place.
            extra = new HashMap<>();
        }
        String sdkTxnId = purchaseInfo.getTransId();
        String sdkOrderId = "";
        if(orderInfo != null) {
            sdkOrderId = orderInfo.getOrderId();
        }
        String coOrderId = "";
        if(storePurchaseData != null) {
            coOrderId = storePurchaseData.getOrderId();
        }
        String productId = purchaseInfo.getProductId();
        // Names the step that reported to this chain, as returned by getCurrentAction.
        String handlingStep = getCurrentAction().actionName;
        extra.put("PRODUCT_ID", productId);
        extra.put("SDK_TRANS_ID", sdkTxnId);
        extra.put("SDK_ORDER_ID", sdkOrderId);
        extra.put("CO_ORDER_ID", coOrderId);
        extra.put("PURCHASE_STEP", handlingStep);
        super.onError(code, msg, extra);
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures are reported as errors with the same extras, and this call dispatches to any
        // subclass override of onError.
        this.onError(code, msg, null);
    }

    @Override
    public void onSuccess(Object object) {
        OrderInfo orderInfo = pendingOrders.remove(purchaseInfo);
        StorePurchaseData storePurchaseData = pendingStoreData.remove(purchaseInfo);
        // The listener receives this Bundle of ids; the object argument itself is not forwarded.
        Bundle extra = new Bundle();
        String sdkTxnId = purchaseInfo.getTransId();
        // An id that has no stored entry is sent as an empty string.
        String sdkOrderId = "";
        if(orderInfo != null) {
            sdkOrderId = orderInfo.getOrderId();
        }
        String coOrderId = "";
        if(storePurchaseData != null) {
            coOrderId = storePurchaseData.getOrderId();
        }
        String productId = purchaseInfo.getProductId();
        extra.putString("PRODUCT_ID", productId);
        extra.putString("SDK_TRANS_ID", sdkTxnId);
        extra.putString("SDK_ORDER_ID", sdkOrderId);
        extra.putString("CO_ORDER_ID", coOrderId);
        super.onSuccess(extra);
    }
}
