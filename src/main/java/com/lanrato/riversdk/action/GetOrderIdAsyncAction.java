/*
 * Requests an order id from the purchase manager as one step of the purchase action chain. run
 * reports the start to the chain's listener, schedules the request on TaskExecutor and lets the
 * chain proceed at once, without waiting for the answer. The answer comes back through a
 * PurchaseListener. Success records the result and finishes the chain, failure and cancel report
 * code 20021, and an error schedules another request. One counter on the instance is shared by the
 * first request and every retry.
 */
package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.callback2.PurchaseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.purchase.action.PurchaseAction;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GetOrderIdAsyncAction extends PurchaseAction<Object, PurchaseResult<OrderInfo>> {
    public static final String TAG = "GetOrderIdAsyncAction";
    private final static int MAX_RETRY_COUNT = 3;

    /**
     * Counts the requests scheduled so far; scheduleRequest raises it before each send, so it
     * reads 1 while the first request runs.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);


    public GetOrderIdAsyncAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionChain chain, final Object productDetails) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringUtils.toJsonString(productDetails));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        // Builds a new PurchaseProductDetails from the chain's purchase action details; that
        // object, not the productDetails argument, is what gets sent and reported to the listener.
        PurchaseProductDetails localProductDetails = new PurchaseProductDetails(realChain.purchaseAction.getProductDetails());
        realChain.listener.getOrderIdStart(realChain.purchaseInfo, localProductDetails);
        try {
            scheduleRequest(realChain.getContext(), realChain,localProductDetails, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            // Only an exception thrown while scheduling lands here; outcomes of the request itself
            // arrive through the listener callbacks.
            realChain.listener.getOrderIdEnd(20021, e.toString(), null);
        }
        realChain.proceed(productDetails);
    }

    private void requestOrderId(final Context context, final com.lanrato.riversdk.purchase.ActionChain realChain,final PurchaseProductDetails productDetails, Bundle ext) {
        // submitOrder receives a null activity when the chain's context is not an Activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        realChain.purchaseManager.submitOrder(activity, realChain.purchaseInfo, productDetails, ext, new PurchaseListener<OrderInfo>() {
            @Override
            public void onFailure(int responseCode, String errorMsg) {
                LogHelper.w(TAG, "getOrderIdAsync onFailure["+productDetails.toString()+"] statusCode = " + responseCode + " errorMsg = " + errorMsg);
                realChain.listener.getOrderIdEnd(20021, errorMsg, null);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "getOrderIdAsync onCancel");
                realChain.listener.getOrderIdEnd(20021, "CANCEL", null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                LogHelper.w(TAG, "getOrderIdAsync onError code=" + code + " msg=" + msg+" retryTime="+retryCount);
                // The 20020 end report goes out only when the counter equals MAX_RETRY_COUNT
                // exactly; the retry below is still scheduled, and the guard in scheduleRequest
                // decides whether it runs.
                if (retryCount.get() == MAX_RETRY_COUNT){
                    realChain.listener.getOrderIdEnd(20020, msg, null);
                }
                retryRequest(context,realChain,productDetails,msg);
            }

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(TAG, "getOrderIdAsync onSuccess orderInfo=" + StringUtils.toJsonString(orderInfo));
                // Stamps the order with the current time in milliseconds, as a decimal string,
                // before the listener sees it.
                orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
                realChain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                setPurchaseResult(new PurchaseResult<OrderInfo>(1, 1, "SUCCESS", true, orderInfo));
                realChain.finished(TAG, 1, 1, "SUCCESS", null);
            }
        });
    }

    /**
     * 未超过最大重试次数时计数加一，并异步发起请求
     * @param context
     */
    private void scheduleRequest(final Context context,final com.lanrato.riversdk.purchase.ActionChain realChain,final PurchaseProductDetails productDetails,final Bundle ext) {
        // Stops once the counter exceeds MAX_RETRY_COUNT; with the counter at 3 a request is still
        // sent and the counter becomes 4.
        if (retryCount.get() > MAX_RETRY_COUNT) {
            return;
        }
        retryCount.getAndIncrement();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestOrderId(context, realChain, productDetails,ext);
            }
        });
    }

    private void retryRequest(final Context context,final com.lanrato.riversdk.purchase.ActionChain realChain,final PurchaseProductDetails productDetails, String retryDesc){
        Bundle bundle = new Bundle();
        // Marks the resent request with the current count: after the first request errored the
        // counter is 1, so the bundle carries retry="1".
        bundle.putString("retry",String.valueOf(retryCount.get()));
        scheduleRequest(context, realChain, productDetails, bundle);
    }
}
