/*
 * Final pre-registration step of a purchase chain: it stamps the store purchase with a generated
 * order id, records an OrderInfo built from the chain's PurchaseInfo through ResupplyManager, and
 * hands the purchase to the next node. A null purchase instead ends the chain through
 * netErrorCallback with step code 20050.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase4.PurchaseUtils;
import com.lanrato.riversdk.resupply.ResupplyManager;

public class PreRegisterEndAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "PreRegisterEndAction";


    public PreRegisterEndAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(PurchaseAction.ActionChain iActionChain, StorePurchaseData storePurchaseData) {
        com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) iActionChain;
        if (storePurchaseData == null) {
            LogHelper.e(TAG, "the purchases is invalid!");
            netErrorCallback(realChain.getContext(), realChain, TAG, 20050,
                    "", null);
            return;
        }

        LogHelper.w(TAG, "storePurchaseDatas = " + StringUtils.safeToString(storePurchaseData));

        // The id is the prefix plus the current epoch milliseconds, so a clock reading of 12345
        // gives PRE_REGISTER_12345. The same id goes into both the purchase payload and the saved
        // order, which ties the two together.
        String orderId = "PRE_REGISTER_" + System.currentTimeMillis();
        storePurchaseData.setDeveloperPayload(orderId);
        // 保存订单信息
        ResupplyManager.getInstance().saveOrderInfo(
                buildOrderInfo(orderId, realChain.purchaseInfo));
        // 成功，继续下个节点
        realChain.proceed(storePurchaseData);
    }

    private OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo) {
        return PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, null);
    }

}
