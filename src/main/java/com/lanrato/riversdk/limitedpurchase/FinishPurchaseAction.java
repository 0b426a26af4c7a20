/*
 * This action ends a limited-purchase chain with a cancel error instead of completing the
 * purchase. The limited-purchase strategy inserts it into the chain after the purchase query
 * finishes.
 */
package com.lanrato.riversdk.limitedpurchase;

import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.ActionChain;
import com.lanrato.riversdk.purchase.action.PurchaseAction;

import java.util.List;

/**
 * 查级结束后处理action
 *
 */
public class FinishPurchaseAction extends PurchaseAction<List<StorePurchaseData>, PurchaseResult<Object>> {
    public static final String FINISH_ACTION = "FinishAction";

    public FinishPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, List<StorePurchaseData> result) {
        // The cast needs the chain to be the purchase ActionChain; any other chain type throws
        // ClassCastException here.
        com.lanrato.riversdk.purchase.ActionChain actionChain2 = (com.lanrato.riversdk.purchase.ActionChain) chain;
        actionChain2.onError(20080, "LIMITED_PURCHASE_CANCEL", null);
    }

}
