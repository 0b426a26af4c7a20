/*
 * Checks whether subscriptions are supported before the rest of a subscription purchase chain
 * runs. It notifies the listener with initStart, then asks purchaseHandler through an asynchronous
 * PurchaseListener. A supported answer hands the original params on with proceed, and every other
 * outcome ends the chain with finished. The listener gets code 20000 for every non-success
 * outcome, while the code sent to the chain depends on which callback fired.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

/**
 * 初始化action
 */
public class SubsInitAction extends PurchaseAction<Object, com.lanrato.riversdk.core.purchase.model.PurchaseResult<Integer>> {

    /**
     * This name is also the key in PurchaseAction's error-code table, where it maps to 20000.
     */
    public static final String ACTION_NAME = "SubsInitAction";

    public SubsInitAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionChain actionChain, final Object params) {
        LogHelper.i(ACTION_NAME, "subsInit params:" + StringUtils.toJsonString(params));
        // actionChain must be a com.lanrato.riversdk.purchase.ActionChain. Any other type throws here, outside the try
        // below.
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) actionChain;

        if (realChain.listener != null) {
            realChain.listener.initStart(realChain.purchaseInfo);
        }
        try {
            realChain.purchaseHandler.isSubscriptionsSupported(realChain.getContext(), new PurchaseListener<Integer>() {
                @Override
                public void onSuccess(Integer code) {
                    if (realChain.listener != null) {
                        // initEnd reports success as soon as the handler answers and before the
                        // code is checked, so the listener sees success even when the chain then
                        // finishes with failure.
                        realChain.listener.initEnd(1, "SUCCESS", realChain.purchaseInfo);
                    }
                    // Only an answer of exactly 1 counts as supported. Any other value finishes
                    // with STATUS_FAILURE, code 20000 and the localized
                    // "r1_gp_subscriptions_are_not_available" text.
                    if (code == 1) {
                        // params is the same object run received, so the next step gets this
                        // step's input unchanged.
                        realChain.proceed(params);
                    } else {
                        String errorMsg = ResourceUtils.getString(realChain.getContext(), "r1_gp_subscriptions_are_not_available");
                        realChain.finished(ACTION_NAME, PurchaseAction.STATUS_FAILURE, 20000, errorMsg, null);
                    }

                }

                @Override
                public void onFailure(int code, String message) {
                    LogHelper.e(ACTION_NAME, "isSubscriptionsSupported onFailure code:" + code + " msg:" + message);
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(20000, message, realChain.purchaseInfo);
                    }
                    // The listener gets 20000, but the chain gets the handler's own code.
                    realChain.finished(ACTION_NAME, PurchaseAction.STATUS_FAILURE, code, message, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "isSubscriptionsSupported onCancel");
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(20000, "CANCEL", realChain.purchaseInfo);
                    }
                    // STATUS_CANCEL, which is -1, serves here as both the status and the code.
                    realChain.finished(ACTION_NAME, PurchaseAction.STATUS_CANCEL, PurchaseAction.STATUS_CANCEL, "CANCEL", null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> ext) {
                    LogHelper.e(ACTION_NAME, "isSubscriptionsSupported onError code:" + code + " msg:" + msg);
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(20000, msg, realChain.purchaseInfo);
                    }
                    // ext from the handler is passed through unchanged, with STATUS_ERROR and the
                    // handler's code. netErrorCallback is not used here, so no "[10001]" prefix is
                    // added.
                    realChain.finished(ACTION_NAME, PurchaseAction.STATUS_ERROR, code, msg, ext);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.initEnd(20000, e.toString(), realChain.purchaseInfo);
            }
            // Exceptions thrown synchronously by isSubscriptionsSupported end here with
            // STATUS_ERROR and code 20000.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20000, e);
        }
    }

}
