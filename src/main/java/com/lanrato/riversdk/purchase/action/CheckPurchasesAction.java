/*
 * Queries the purchase history for the product in the chain's purchaseInfo and decides whether the
 * chain continues. The handler's callback sends queryPurchaseEnd to the optional listener. It then
 * either finishes the chain or, when purchases exist, hands the list to the next action through
 * proceed. Cancel, failure and error finish with statuses -1, 0 and 2, and on each of those paths
 * the listener gets code 20009. The params value is only logged and passed to handlePurchases,
 * which does not read it.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckPurchasesAction extends PurchaseAction<Object, PurchaseResult<List<StorePurchaseData>>> {
    public static final String ACTION_NAME = "CheckPurchasesAction";

    /**
     * Instantiates a new Check purchases action.
     *
     * @param actionName the action name
     */
    public CheckPurchasesAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionChain chain, final Object params) {
        LogHelper.i(ACTION_NAME, "CheckPurchasesAction params:" + StringUtils.format(params));

        // The cast requires the concrete purchase ActionChain and runs outside the try block.
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;

        PurchaseListener listener = realChain.listener;

        if (listener != null) {
            // The start event carries purchaseInfo rather than params, because the query is keyed
            // by its product id.
            listener.queryPurchaseStart(realChain.purchaseInfo);
        }

        try {
            // purchaseInfo must be non-null at this point. A null value makes getProductId throw
            // inside the try block, so it is reported through exceptionCallback with code 20009.
            realChain.purchaseHandler.queryPurchaseHistory(realChain.getContext(), realChain.purchaseInfo.getProductId(),
                    new com.lanrato.riversdk.callback2.PurchaseListener<List<StorePurchaseData>>() {
                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDatas) {
                            handlePurchases(realChain, storePurchaseDatas, params);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(ACTION_NAME, "CheckPurchasesAction onCancel!!!!");
                            if (realChain.listener != null) {
                                realChain.listener.queryPurchaseEnd(20009, "CANCEL", null);
                            }
                            realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = " + message);
                            if (realChain.listener != null) {
                                realChain.listener.queryPurchaseEnd(20009, message, null);
                            }
                            // Failure passes the handler's code to the chain, while the listener
                            // gets 20009.
                            realChain.finished(ACTION_NAME, 0, code, message, null);
                        }

                        @Override
                        public void onError(int code, String message, Map<String, Object> errorParams) {
                            LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = " + message);
                            if (realChain.listener != null) {
                                realChain.listener.queryPurchaseEnd(20009, message, null);
                            }
                            realChain.finished(ACTION_NAME, 2, code, message, errorParams);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.queryPurchaseEnd(20009, e.toString(), null);
            }
            // Uses the five-argument exceptionCallback, without the trailing extra argument that
            // AcknowledgeAction passes.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    /**
     * Success is sent to the listener before the list is checked, so it sees 1 and "SUCCESS" even
     * when nothing is owned.
     */
    private void handlePurchases(com.lanrato.riversdk.purchase.ActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        if (realChain.listener != null) {
            realChain.listener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
        }

        LogHelper.i(ACTION_NAME, "CheckPurchasesAction success storePurchaseDatas:" + StringUtils.format((Object) storePurchaseDatas));
        // A null list and an empty list both end the chain with status 1 and code 1, but with the
        // "don't own" message in place of "SUCCESS". The list is stored as received, which may be
        // null.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(ACTION_NAME, "you don't own any product.");
            setPurchaseResult(new PurchaseResult<>(1, 1,
                    "SUCCESS", true, storePurchaseDatas));
            realChain.finished(ACTION_NAME, 1, 1, "you don't own any product.", null);
            return;
        }

        // A non-empty list becomes the next action's input, and this action sets no result on that
        // path.
        realChain.proceed(storePurchaseDatas);
    }
}
