/*
 * Delivers one store purchase through the chain's purchase manager. It submits the purchase
 * together with the chain's purchaseInfo and the Bundle from getExtras, and it reports
 * deliverStart and deliverEnd to the optional listener. run handles a null purchase and exceptions
 * thrown during submission. deliverPurchase registers the callback that records a PurchaseResult
 * and ends the step. Success and failure end through finished, error ends through netErrorCallback
 * with code 20050, and cancel finishes with status -1 and code 20051.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 补发当前购买交易
 */
public class DeliverAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "DeliverAction";

    public DeliverAction(String actionName) {
        super(actionName);
        setActionCancelable(false);
    }

    @Override
    public void run(ActionChain actionChain, StorePurchaseData stPurchaseData) {
        LogHelper.i(ACTION_NAME, "deliver run purchases:" + StringUtils.format(stPurchaseData));

        // The cast runs outside the try block and requires the concrete purchase ActionChain.
        com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) actionChain;
        PurchaseListener listener = realChain.listener;

        if (listener != null) {
            // The start event fires before the null check, so a null purchase still produces a
            // start and end pair.
            listener.deliverStart(stPurchaseData);
        }

        // A null purchase gives the listener code 20051 and a null purchase, then ends through
        // unKnownErrorCallback rather than finished.
        if (stPurchaseData == null) {
            LogHelper.e(actionName, "deliver error! the originalPurchase is null!");
            String errorMsg = "deliver error! the originalPurchase is null!";
            if (listener != null) {
                listener.deliverEnd(20051, errorMsg, null);
            }
            unKnownErrorCallback(realChain, actionName, 20051, null);
            return;
        }

        try {
            // Exceptions from deliverPurchase, including the Activity cast, land in the catch
            // block. There the listener receives a null purchase rather than the one being
            // delivered.
            deliverPurchase(realChain, stPurchaseData);
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.deliverEnd(20051, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, actionName, 20051, e, null);
        }
    }

    private void deliverPurchase(final com.lanrato.riversdk.purchase.ActionChain realChain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "deliver purchase:" + StringUtils.format(purchase));

        // The chain's context must be an Activity. Any other context throws ClassCastException,
        // which run reports with code 20051.
        Activity activity = (Activity) realChain.getContext();

        // getExtras is read on each submission. purchase is non-null here because run returns
        // early for null.
        realChain.purchaseManager.submitStorePurchase(activity, realChain.purchaseInfo, purchase, getExtras(), new com.lanrato.riversdk.callback2.PurchaseListener<DeliverInfo>() {

            @Override
            public void onCancel() {
                LogHelper.w(actionName, "devliver onFailure[" + purchase.toString() + "] onCancel!!");
                if (realChain.listener != null) {
                    realChain.listener.deliverEnd(20051, "CANCEL", purchase);
                }
                // Cancel hands the chain code 20051, not the -1 that the other actions use, and it
                // sets no result.
                realChain.finished(actionName, -1, 20051, "CANCEL", null);
            }

            @Override
            public void onError(int code, String errorMsg, Map<String, Object> errorMap) {
                LogHelper.e(actionName, "devliver onError[" + purchase.toString() + "] statusCode = " + code + " errorMsg = " + errorMsg);
                if (realChain.listener != null) {
                    realChain.listener.deliverEnd(20050, errorMsg, purchase);
                }
                // The result records status 2, code 20050 and success false before
                // netErrorCallback receives the errorMap.
                setPurchaseResult(new PurchaseResult<StorePurchaseData>(2, 20050, errorMsg, false, purchase));
                netErrorCallback(realChain.getContext(), realChain, actionName, 20050, errorMsg, errorMap);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.w(actionName, "devliver onFailure[" + purchase.toString() + "] statusCode = " + code + " errorMsg = " + message);
                if (realChain.listener != null) {
                    realChain.listener.deliverEnd(20051, message, purchase);
                }
                // Failure replaces the handler's code with 20051; the handler's code only appears
                // in the log.
                setPurchaseResult(new PurchaseResult<StorePurchaseData>(0, 20051,
                        message, false, purchase));
                realChain.finished(actionName, 0, 20051, message, null);
            }

            @Override
            public void onSuccess(DeliverInfo deliverInfo) {
                LogHelper.i(actionName, "devliver onSuccess!! devliver=" + StringUtils.format(deliverInfo));
                if (realChain.listener != null) {
                    realChain.listener.deliverEnd(1, "SUCCESS", purchase);
                }

                // The success result wraps the submitted purchase. deliverInfo is only logged.
                setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1,
                        "SUCCESS", true, purchase));
                realChain.finished(actionName, 1, 1, "SUCCESS", null);
            }

        });
    }

    /**
     * Gets extras.
     *
     * @return the extras
     */
    protected Bundle getExtras() {
        // Supplies no extras by default; a subclass can override this to pass a Bundle to
        // submitStorePurchase.
        return null;
    }


}
