/*
 * Queries the purchase history for the chain's product, and lets the chain's PurchaseFlow decide
 * whether the returned purchases need delivery before success is reported. A non-zero code from
 * checkPurchase hands the chain and list to the flow's deliverPurchase. On that path this action
 * sets no result and does not call finished. A zero code, or no flow at all, sends
 * queryPurchaseEnd success, stores the list as the result and finishes with status 1. Cancel,
 * failure and error give the listener 20009 and finish with -1, 0 or 2.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseFlow;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;
import java.util.Map;

public class QueryPurchasesAction extends PurchaseAction<Object, PurchaseResult<List<StorePurchaseData>>> {
    public static final String ACTION_NAME = "QueryPurchasesAction";

    public QueryPurchasesAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionChain chain, final Object params) {
        // The cast requires the concrete purchase ActionChain and runs outside the try block.
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;

        PurchaseListener listener = realChain.listener;

        if (listener != null) {
            listener.queryPurchaseStart(realChain.purchaseInfo);
        }

        try {
            // purchaseInfo must be non-null; a null value throws inside the try block and is
            // reported with code 20009.
            realChain.purchaseHandler.queryPurchaseHistory(realChain.getContext(), realChain.purchaseInfo.getProductId(),
                    new com.lanrato.riversdk.callback2.PurchaseListener<List<StorePurchaseData>>() {

                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                            handleQueryResult(realChain, storePurchaseDataList, params);
                        }

                        @Override
                        public void onCancel() {
                            if (realChain.listener != null) {
                                realChain.listener.queryPurchaseEnd(20009, "CANCEL", null);
                            }
                            realChain.finished(actionName, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LogHelper.e(ACTION_NAME, "queryPurchase error = " + message);
                            if (realChain.listener != null) {
                                realChain.listener.queryPurchaseEnd(20009, message, null);
                            }
                            // The chain receives the handler's code, while the listener always
                            // gets 20009 on this path.
                            realChain.finished(actionName, 0, code, message, null);
                        }

                        @Override
                        public void onError(int code, String message, Map<String, Object> errorParams) {
                            LogHelper.e(ACTION_NAME, "queryPurchase error = " + message);
                            if (realChain.listener != null) {
                                realChain.listener.queryPurchaseEnd(20009, message, null);
                            }
                            realChain.finished(actionName, 2, code, message, errorParams);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.queryPurchaseEnd(20009, e.toString(), null);
            }
            // Synchronous exceptions from the query are reported with 20009, matching the callback
            // error paths.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    private void handleQueryResult(com.lanrato.riversdk.purchase.ActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        PurchaseFlow purchaseFlow = realChain.chainConfig;

        // A null flow yields 0 and goes to the success path. Any non-zero value, such as 5, is
        // passed unchanged to deliverPurchase.
        int checkCode = purchaseFlow == null ? 0 : purchaseFlow.checkPurchase(realChain.purchaseInfo, storePurchaseDatas);
        if (checkCode != 0) {
            // chainConfig is non-null here, since a null flow always produces 0 and never reaches
            // this line. The flow then owns the rest of the chain.
            realChain.chainConfig.deliverPurchase(checkCode, realChain, storePurchaseDatas);
            return;
        }

        // queryPurchaseEnd is sent only when no delivery is needed, not when the flow takes over.
        if (realChain.listener != null) {
            realChain.listener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
        }

        // The list is stored as received and may be null or empty; params is not read.
        setPurchaseResult(new PurchaseResult<>(1, 1,
                "SUCCESS", true, storePurchaseDatas));
        realChain.finished(actionName, 1, 1, "SUCCESS", null);
    }

}
