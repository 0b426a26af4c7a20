/*
 * Variant of the purchase-query step that can skip the store query. When it is built with a preset
 * purchase, it passes that purchase straight to the next node; otherwise it runs the inherited
 * QueryPurchasesAction logic with the same chain and params.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 查询用户支付信息（商品购买记录）v2
 *
 */
public class QueryPurchases2Action extends QueryPurchasesAction {

    public static final String TAG = "QueryPurchases2Action";

    private StorePurchaseData presetPurchase;

    public QueryPurchases2Action(String actionName, StorePurchaseData preStorePurchaseData) {
        super(actionName);
        this.presetPurchase = preStorePurchaseData;
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, Object params) {
        LogHelper.i(TAG, "queryInventory2 params:" + StringUtils.safeToString(params));
        com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        // The preset is fixed at construction, so every run of this instance takes the same
        // branch.
        if (presetPurchase != null) {
            realChain.proceed(presetPurchase);
        } else {
            super.run(chain, params);
        }
    }
}
