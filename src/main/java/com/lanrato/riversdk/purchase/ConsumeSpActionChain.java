/*
 * Consumes one owned purchase. The query step's list is searched for the entry whose product id
 * matches the request, and only that entry is passed on. Success of ConsumeAction moves to the
 * next step, while success of any other step ends the run with that step's result. A DeliverAction
 * error also moves on; other outcomes use ActionChain's handlers.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.action.PurchaseAction;

import java.util.List;
import java.util.Map;

public class ConsumeSpActionChain extends ActionChain {
    private static final String TAG = "ConsumeSPActionChain";
    public ConsumeSpActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    protected ActionChain createChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        return new ConsumeSpActionChain(getContext(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    public ConsumeSpActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    protected void handleResult(String step, PurchaseResult purchaseResult, Object params) {
        switch (step) {
            case "QueryPurchases2Action":{
                // Unchecked cast: only a non-List result throws here.
                List<StorePurchaseData> purchases = (List<StorePurchaseData>) purchaseResult.getResult();
                checkOwnedProduct(step, this, purchases, params);
            }break;
            case "ConsumeAction": {
                // ConsumeAction is the only step whose success continues the chain, with its
                // params.
                super.handleResult(step, purchaseResult, params);
            }break;
            default: {
                // Any other successful step ends the run and reports that step's result object.
                this.onSuccess(purchaseResult.getResult());
            }
        }
    }

    @Override
    protected void handleError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + step + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + ext);
        switch (step) {
            case "DeliverAction": {
                try {
                    // A delivery error is not fatal: the next step starts with delivery's params.
                    Object params = getCurrentAction().getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step:" + step + " params:"+ StringUtils.toJson(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleError(step, errorCode, errorMsg, ext);
                }
            } break;
            default: {
                super.handleError(step, errorCode, errorMsg, ext);
            }
        }
    }

    /**
     * realChain is the chain to continue; the only caller passes this.
     */
    private void checkOwnedProduct(String step, ActionChain realChain, List<StorePurchaseData> spDatas, Object params) {
        LogHelper.i(TAG, "queryPurchase2 success storePurchaseDatas:" + StringUtils.toJson(spDatas));
        if (spDatas == null || spDatas.size() == 0) {
            LogHelper.w(TAG, "you don't own any product.");
            // Called with no extras, so the run ends through onFailure(0, ...).
            super.handleFailed(step, 0, "you don't own any product.", null);
            return;
        }
        String productId = realChain.purchaseInfo.getProductId();
        StorePurchaseData spData = null;
        // The first purchase with an equal product id wins, and later duplicates are ignored.
        for (StorePurchaseData purchaseData : spDatas) {
            if (purchaseData.getProductId().equals(productId)) {
                spData = purchaseData;
                break;
            }
        }
        if (spData == null) {
            LogHelper.w(TAG,"未消耗的商品项中未找到预注册的商品id!!!");
            // A missing match ends the run the same way as an empty list.
            super.handleFailed(step, 0, "you don't own any product.", null);
            return;
        }
        // The matching StorePurchaseData becomes the next step's params.
        realChain.proceed(spData);
    }
}
