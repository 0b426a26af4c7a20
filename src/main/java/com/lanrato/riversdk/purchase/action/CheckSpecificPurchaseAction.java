/*
 * Looks up the purchase history for the chain's product id and packs the matching
 * StorePurchaseData into a Bundle that becomes this action's result. Unlike the other query
 * actions it sends no listener events. Each outcome goes straight to finished or
 * exceptionCallback. Success ends with status 1 whether or not an entry matched, and the Bundle
 * stays empty when none did.
 */
package com.lanrato.riversdk.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckSpecificPurchaseAction extends PurchaseAction<Object, PurchaseResult<Bundle>> {
    public static final String ACTION_NAME = "CheckSpectificPurchaseAction";

    /**
     * run sets this field, and the callback path later compares against it and logs it. A reused
     * instance keeps the id from its latest run.
     */
    private String productId;

    public CheckSpecificPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionChain chain, final Object params) {
        LogHelper.i(ACTION_NAME, "querySpectificPurchase object=" + StringUtils.format(params));

        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;

        // Stored before the query starts, so the id is already set by the time
        // handleSpecificPurchase reads it.
        productId = realChain.purchaseInfo.getProductId();

        try {
            realChain.purchaseHandler.queryPurchaseHistory(realChain.getContext(), realChain.purchaseInfo.getProductId(),
                    new com.lanrato.riversdk.callback2.PurchaseListener<List<StorePurchaseData>>() {
                        @Override
                        public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                            LogHelper.i(ACTION_NAME, "querySpectificPurchase onSuccess!!! storePurchaseDataList="
                                    + StringUtils.format((Object) storePurchaseDataList));
                            handleSpecificPurchase(realChain, storePurchaseDataList, params);
                        }

                        @Override
                        public void onCancel() {
                            LogHelper.w(ACTION_NAME, "querySpectificPurchase onCancel!!!");
                            // Cancel finishes with -1 and -1, failure with status 0 and the
                            // handler's code, and error with status 2 and its map.
                            realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.e(ACTION_NAME, "querySpectificPurchase error = " + errorMsg);
                            realChain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                            LogHelper.e(ACTION_NAME, "querySpectificPurchase error = " + errorMsg);
                            realChain.finished(ACTION_NAME, 2, errorCode, errorMsg, map);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions reuse code 20009, the same as the purchase-history queries.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    private void handleSpecificPurchase(com.lanrato.riversdk.purchase.ActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        LogHelper.i(ACTION_NAME, "querySpectificPurchase success!!!storePurchaseDatas=" + StringUtils.format((Object) storePurchaseDatas));
        String msg = "you have not purchased the product. id=" + productId;
        Bundle storePurchaseDataBundle = new Bundle();
        // Null or empty history still counts as success and yields an empty Bundle; msg is only
        // logged.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(ACTION_NAME, msg);
            finishWithBundle(realChain, msg, storePurchaseDataBundle);
        } else {
            for (StorePurchaseData purchase : storePurchaseDatas) {
                // Each entry's product id must be non-null, because equals is called on it. When
                // several entries match, each put replaces the previous one, so the last match is
                // kept under "STORE_PURCHASE_DATA".
                if (purchase.getProductId().equals(productId)) {
                    storePurchaseDataBundle.putSerializable("STORE_PURCHASE_DATA", purchase);
                }
            }
            finishWithBundle(realChain, "SUCCESS", storePurchaseDataBundle);
        }
    }

    /**
     * Both the empty case and the matched case end here with status 1, code 1 and "SUCCESS", with
     * the bundle as the result payload.
     */
    private void finishWithBundle(com.lanrato.riversdk.purchase.ActionChain realChain, String msg, Bundle bundle) {
        setPurchaseResult(new PurchaseResult<>(1, 1,
                "SUCCESS", true, bundle));
        realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
    }

}
