/*
 * Acknowledges one store purchase through the chain's purchase handler and reports the outcome
 * both to the chain's optional listener and to the chain itself. run casts the generic chain to
 * the concrete purchase ActionChain to reach its listener, handler and context, and it sends
 * acknowledgeStart first. Each outcome then calls acknowledgeEnd on the listener before it calls
 * finished or exceptionCallback, so observers see the result before the chain moves on. A
 * successful acknowledgement also sets consume status 1 on the returned data and stores that data
 * as this action's purchase result.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

public class AcknowledgeAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "AcknowledgeAction";

    /**
     * Instantiates a new Acknowledge action.
     *
     * @param actionName the action name
     */
    public AcknowledgeAction(String actionName) {
        super(actionName);
        // Flags this step as non-cancelable in the base action; DeliverAction uses the same
        // setting.
        setActionCancelable(false);
    }

    @Override
    public void run(ActionChain chain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "acknowledgeAsyn purchase=" + StringUtils.format(purchase));

        // This assumes the chain passed in is the concrete purchase ActionChain. Any other
        // implementation throws ClassCastException here, which is before the start event and
        // outside the try block.
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;

        PurchaseListener listener = realChain.listener;

        // The start event fires even for a null purchase, so listeners get a start and end pair on
        // that path too.
        if (listener != null) {
            listener.acknowledgeStart(purchase);
        }

        // A null purchase ends the step with status 0 and code 20045 without reaching the handler,
        // and the end event carries null.
        if (purchase == null) {
            String message = "acknowledgeAsyn error! the purchase is null!";
            LogHelper.w(actionName, message);
            if (listener != null) {
                listener.acknowledgeEnd(20045, message, null);
            }
            realChain.finished(actionName, 0, 20045, message, null);
            return;
        }

        try {
            // Each of the callback's four outcomes reports to the listener first and then finishes
            // the chain. The callback captures realChain and the original purchase.
            realChain.purchaseHandler.acknowledgePurchase(realChain.getContext(), purchase, new com.lanrato.riversdk.callback2.PurchaseListener<StorePurchaseData>() {

                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.i(actionName, "acknowledge success!!");
                    LogHelper.i(actionName, storePurchaseData);

                    if (realChain.listener != null) {
                        // The listener receives the purchase passed into run, while the result
                        // below wraps the data returned by the handler; the two may be different
                        // objects.
                        realChain.listener.acknowledgeEnd(1, "SUCCESS", purchase);
                    }

                    if (storePurchaseData != null) {
                        // Status 1 is written before the data is wrapped, so readers of the result
                        // see it. A null return skips this and stores null.
                        storePurchaseData.setConsumeStatus(1);
                    }
                    setPurchaseResult(new PurchaseResult<>(1, 1,
                            "SUCCESS", true, storePurchaseData));
                    realChain.finished(actionName, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(actionName, "acknowledgeAsyn cancel!");
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20045, "CANCEL", purchase);
                    }
                    // Cancel finishes with status -1 and code -1, although the listener still gets
                    // 20045. No result is set on cancel, failure or error.
                    realChain.finished(actionName, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int code, String message) {
                    LogHelper.w(actionName, "acknowledgeAsyn error! code=" + code + " errorMsg=" + message);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20045, message, purchase);
                    }
                    // On failure the chain gets the handler's own code, but the listener gets the
                    // fixed 20045.
                    realChain.finished(actionName, 0, code, message, null);
                }

                @Override
                public void onError(int code, String message, Map<String, Object> errorParams) {
                    LogHelper.w(actionName, "acknowledgeAsyn error! code=" + code + " errorMsg=" + message);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20045, message, purchase);
                    }
                    // Error uses status 2 and forwards errorParams to the chain, which the failure
                    // path does not.
                    realChain.finished(actionName, 2, code, message, errorParams);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.acknowledgeEnd(20045, e.toString(), purchase);
            }
            // Only exceptions thrown while the handler call is made are caught here, and they are
            // reported with code 20045.
            exceptionCallback(realChain.getContext(), realChain, actionName, 20045, e, null);
        }
    }

}
