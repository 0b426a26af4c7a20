/*
 * Obtains an order for a product from the server as one step of a purchase chain. run casts the
 * generic chain to the concrete ActionChain to reach its listener, purchaseInfo and
 * purchaseManager. It then tells the listener the step started and calls submitOrder with a
 * callback. Each outcome is reported once to the listener through getOrderIdEnd and once to the
 * chain, either through finished or through the base class's netErrorCallback or
 * exceptionCallback, which call finished themselves. Only the success path stores a PurchaseResult
 * on this action.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

/**
 * 服务端交互获取订单号
 */
public class GetOrderIdAction extends PurchaseAction<PurchaseProductDetails, PurchaseResult<OrderInfo>> {

    /**
     * Used in log lines, in the finished report and as this step's key in the base class's
     * error-code table, where it maps to 20021.
     */
    public static final String ACTION_NAME = "GetOrderIdAction";

    public GetOrderIdAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final PurchaseAction.ActionChain actionChain, final PurchaseProductDetails productDetails) {
        LogHelper.i(ACTION_NAME, "getSDKOrderId productDetails:" + StringUtils.toJsonString(productDetails));
        // The cast throws ClassCastException, outside the try below, if the chain is any other
        // ActionChain implementation.
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) actionChain;

        if (realChain.listener != null) {
            realChain.listener.getOrderIdStart(realChain.purchaseInfo, productDetails);
        }

        //从GoogleProductDetails里取出参数 请求 android server 获取订单号
        if (productDetails == null) {
            // The start notification has already gone out, so a null product still gets a matching
            // getOrderIdEnd before the chain finishes with failure code 20021.
            String msg = "request store server error！the productDetails is null!";
            LogHelper.w(ACTION_NAME, "getSDKOrderId " + msg);
            if (realChain.listener != null) {
                realChain.listener.getOrderIdEnd(20021, msg, null);
            }
            realChain.finished(ACTION_NAME, PurchaseAction.STATUS_FAILURE, 20021, msg, null);
            return;
        }

        try {
            // The cast is inside the try, so a context that is not an Activity raises
            // ClassCastException, which the catch turns into exceptionCallback with code 20021 and
            // status STATUS_ERROR.
            Activity activity = (Activity) realChain.getContext();
            realChain.purchaseManager.submitOrder(activity, realChain.purchaseInfo, productDetails, null, new PurchaseListener<OrderInfo>() {

                @Override
                public void onSuccess(final OrderInfo orderInfo) {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onSuccess orderInfo=" + StringUtils.toJsonString(orderInfo));
                    // The order is stamped with the current time in milliseconds, as a decimal
                    // string, before the listener and the stored result see it.
                    orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
                    if (realChain.listener != null) {
                        realChain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                    }
                    // getPurchaseResult returns this object afterwards; finished below carries no
                    // ext, so the order reaches the chain only through this action.
                    setPurchaseResult(new PurchaseResult<>(1, STATUS_SUCCESS, "SUCCESS", true, orderInfo));
                    realChain.finished(ACTION_NAME, PurchaseAction.STATUS_SUCCESS, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // msg is only logged, while the listener and the chain receive the raw
                    // errorMsg.
                    String msg = "[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg;
                    LogHelper.w(ACTION_NAME, "getSDKOrderId onFailure" + msg);
                    if (realChain.listener != null) {
                        realChain.listener.getOrderIdEnd(20021, errorMsg, null);
                    }
                    realChain.finished(ACTION_NAME, PurchaseAction.STATUS_FAILURE, 20021, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onCancel");
                    if (realChain.listener != null) {
                        realChain.listener.getOrderIdEnd(20021, "CANCEL", null);
                    }
                    // A cancel is reported with status STATUS_CANCEL but with the same code 20021
                    // that failures use.
                    realChain.finished(ACTION_NAME, PurchaseAction.STATUS_CANCEL, 20021, "CANCEL", null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> ext) {
                    if (realChain.listener != null) {
                        realChain.listener.getOrderIdEnd(20020, msg, null);
                    }
                    // Network errors use code 20020. netErrorCallback prefixes "[10001]" to msg,
                    // or to the localized network error text when msg is empty, and finishes with
                    // STATUS_ERROR.
                    netErrorCallback(realChain.getContext(), realChain, ACTION_NAME, 20020, msg, ext);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.getOrderIdEnd(20021, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20021, e);
        }

    }

}
