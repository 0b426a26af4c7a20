/*
 * Launches a subscription purchase for the chain's OrderInfo and ends the chain with the outcome.
 * Every path here calls finished or exceptionCallback rather than proceed. The listener gets
 * inAppPurchaseStart first, then one inAppPurchaseEnd per path: 1 with the purchase on success,
 * 20031 otherwise.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

/**
 * 订阅支付
 *
 */
public class SubsPurchaseAction extends PurchaseAction<OrderInfo, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(final PurchaseAction.ActionChain iActionChain, OrderInfo orderInfo) {
        LogHelper.i(TAG, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.safeToString(orderInfo));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) iActionChain;
        if (realChain.listener != null) {
            realChain.listener.inAppPurchaseStart(orderInfo);
        }

        // inAppPurchaseStart has already fired with null at this point. A null order therefore
        // yields a start followed by an end with 20031, and the chain finishes with status 0.
        if (orderInfo == null) {
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow error! orderId is null!");
            if (realChain.listener != null) {
                realChain.listener.inAppPurchaseEnd(20031,
                        "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            }
            realChain.finished(TAG, 0, 20031,
                    "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            return;
        }

        try {
            // The chain's context must be an Activity. Otherwise the cast throws inside the try,
            // and the run ends through exceptionCallback with code 20031.
            Activity activity = (Activity) realChain.getContext();
            realChain.purchaseHandler.launchSubscription(activity, orderInfo, new PurchaseListener<StorePurchaseData>() {
                // Callbacks map to finished statuses: cancel gives -1 with code -1, onError gives
                // 2 and passes the request params, onFailure gives 0, success gives 1. Error codes
                // from the handler are passed through unchanged.
                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "subsPurchase onCancel!!");
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(20031,
                                "CANCEL", null);
                    }
                    realChain.finished(TAG, -1, -1,
                            "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> requstParams) {
                    // Logging reads realChain.purchaseInfo, which must be non-null when the
                    // handler reports an error or failure.
                    LogHelper.w(TAG, "subsPurchase onError[" + realChain.purchaseInfo.getProductId()
                            + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    realChain.finished(TAG, 2, statusCode, errorMsg, requstParams);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "subsPurchase onFailure[" + realChain.purchaseInfo.getProductId()
                            + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    realChain.finished(TAG, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.w(TAG, "subsPurchase onSuccess!!!! purchase=" + StringUtils.safeToString(storePurchaseData));
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(1,
                                "SUCCESS", storePurchaseData);
                    }
                    // Status 1, step code 1 and success true mark the purchase as completed. The
                    // stored purchase is the object the handler returned.
                    setPurchaseResult(new PurchaseResult<>(1, 1,
                            "SUCCESS", true, storePurchaseData));
                    realChain.finished(TAG, 1, 1,
                            "SUCCESS", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.inAppPurchaseEnd(20031, e.toString(), null);
            }
            // Unlike the other failure paths, this one reports the exception text as the
            // listener's end message.
            exceptionCallback(realChain.getContext(), realChain, TAG, 20031, e, null);
        }
    }
}
