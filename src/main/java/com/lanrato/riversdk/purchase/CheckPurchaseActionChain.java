/*
 * Runs a check of purchases the user already owns. The query step's list of store purchases is
 * passed on to the following steps, and an empty list ends the run as a failure with code 0.
 * Errors, failures and cancels from the consume-list step do not stop the run: the next step
 * starts with the same list. If the consume-list step was last, its outcome goes through the base
 * failure handling instead.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.action.PurchaseAction;

import java.util.List;
import java.util.Map;

public class CheckPurchaseActionChain extends ActionChain {
    private static final String TAG = "CheckPurchaseActionChain";

    public CheckPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    protected ActionChain createChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        return new CheckPurchaseActionChain(getContext(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    public CheckPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    protected void handleResult(String step, PurchaseResult purchaseResult, Object params) {
        switch (step) {
            case "QueryPurchasesAction": {
                // The queried list becomes the params of the next step.
                proceedWithPurchases(step, purchaseResult, params);
            } break;
            case "ConsumeListAction": {
                // On success, the consume-list step's own params, the list it was given, go on to
                // the next step.
                proceedWithConsumeList(step, params);
            }break;
            default: {
                super.handleResult(step, purchaseResult, params);
            }
        }
    }

    @Override
    protected void handleError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "ConsumeListAction": {
                retryConsumeList(step, errorCode, errorMsg, ext);
            }break;
            default: {
                super.handleError(step, errorCode, errorMsg, ext);
            }
        }
    }

    @Override
    protected void handleFailed(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "ConsumeListAction": {
                retryConsumeList(step, errorCode, errorMsg, ext);
            }break;
            default: {
                super.handleFailed(step, errorCode, errorMsg, ext);
            }
        }
    }

    @Override
    protected void handleCancel(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "ConsumeListAction": {
                retryConsumeList(step, errorCode, errorMsg, ext);
                break;
            }
            default: {
                super.handleCancel(step, errorCode, errorMsg, ext);
            }
        }
    }

    /**
     * 重试消耗列表
     */
    private void retryConsumeList(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        // Moves on rather than rerunning the step. If a step follows (index < size), the
        // consume-list params are passed to it. If the consume-list step was last,
        // ActionChain.handleFailed ends the run with the original code and message.
        if(actions != null &&  index >= 0 && index < actions.size()) {
            PurchaseAction currentAction = getCurrentAction();
            proceedWithConsumeList(step, currentAction.getParams());
        } else {
            super.handleFailed(step, errorCode, errorMsg, ext);
        }
    }

    private void proceedWithPurchases(String step, PurchaseResult purchaseResult, Object params) {
        List<StorePurchaseData> purchases = null;
        try {
            // The cast is unchecked: it throws only for a non-List result, and element types are
            // not checked until the elements are used.
            purchases = (List<StorePurchaseData>) purchaseResult.getResult();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if(purchases == null || purchases.size() == 0) {
            // This calls ActionChain.handleFailed with no extras, so the run ends through
            // onFailure(0, ...).
            super.handleFailed(step, 0, "you don't own any product.", null);
        } else {
            try {
                // A ClassCastException thrown while the next step starts is caught here and only
                // printed.
                proceed(purchases);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void proceedWithConsumeList(String step, Object params) {
        List<StorePurchaseData> purchases = null;
        try {
            purchases = (List<StorePurchaseData>) params;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Same empty check as for the queried purchases, but with a subscription-specific message.
        if(purchases == null || purchases.size() == 0) {
            super.handleFailed(step, 0, "you don't own any subscription product.", null);
        } else {
            try {
                proceed(purchases);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
