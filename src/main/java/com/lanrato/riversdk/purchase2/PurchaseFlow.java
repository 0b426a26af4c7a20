/*
 * Contract for one purchase flow, with three state constants: checkPurchase returns an int for a
 * purchase, and deliverPurchase takes a prior state, an ActionChain and the store purchases.
 */
package com.lanrato.riversdk.purchase2;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.ActionChain;

import java.util.List;

/**
 * Purchase流程.
 */
public interface PurchaseFlow {

    int STATE_PENDING = 0;

    int STATE_PROCESSING = 1;

    int STATE_DONE = 2;

    int checkPurchase(PurchaseInfo purchaseInfo, List<StorePurchaseData> purchases);

    void deliverPurchase(int oldState, ActionChain chain, List<StorePurchaseData> purchases);

}
