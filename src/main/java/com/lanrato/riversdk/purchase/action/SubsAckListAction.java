/*
 * Acknowledges subscription purchases through the chain's purchase handler. run first narrows the
 * incoming list with the inherited filterByType (type 2) and drops entries whose consume status is
 * already 1. It then reports acknowledgeStart and ends the chain at once if nothing is left.
 * Otherwise the handler's asynchronous callbacks decide the outcome: each one reports
 * acknowledgeEnd and then calls realChain.finished with a status of 1, 0, 2 or -1. Successful
 * items get consume status 1, so later filtering skips them.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 订阅 确认收货
 *
 */
public class SubsAckListAction extends ConsumeListAction {

    public static final String TAG = "SubsAckListAction";

    public SubsAckListAction(String actionName) {
        super(actionName);
    }

    /**
     * Walks from the end so that removing index i does not shift entries not yet visited. For
     * [A(0), B(1), C(1)] it removes C, then B, and returns [A]. A null or empty result from
     * filterByType is returned as is.
     */
    private List<StorePurchaseData> filterUnacknowledged(List<StorePurchaseData> purchases) {
        List<StorePurchaseData> unacknowledgedList = filterByType(purchases, 2);
        if (unacknowledgedList != null && unacknowledgedList.size() != 0) {
            for (int i = unacknowledgedList.size() - 1; i >= 0; i--) {
                StorePurchaseData data = unacknowledgedList.get(i);
                if (data.getConsumeStatus() == 1) {
                    LogHelper.i(TAG, "data is already acknowledge!!!" + data.getOriginPurchaseData());
                    unacknowledgedList.remove(i);
                }
            }
        }
        return unacknowledgedList;
    }

    /**
     * Sets consume status 1 on each item, the same value filterUnacknowledged treats as already
     * acknowledged. Null or empty input does nothing.
     */
    private void markAcknowledged(List<StorePurchaseData> succList) {
        LogHelper.i(TAG, "acknowledgeSucc succList:" + StringUtils.safeToString(succList));
        if (succList == null || succList.size() == 0) {
            return;
        }
        for (StorePurchaseData data : succList) {
            data.setConsumeStatus(1);
        }
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, final List<StorePurchaseData> purchaseList) {
        LogHelper.i(actionName, "acknowledgeLisyAsyn purchaseList=" + StringUtils.safeToString(purchaseList));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        final List<StorePurchaseData> unacknowledgedList = filterUnacknowledged(purchaseList);
        // acknowledgeStart is reported even when the filtered list is null or empty, so listeners
        // see a start before the empty-list end below.
        if (realChain.listener != null) {
            realChain.listener.acknowledgeStart(unacknowledgedList);
        }
        if (unacknowledgedList == null || unacknowledgedList.size() == 0) {
            LogHelper.w(actionName, "acknowledgeLisyAsyn error! the purchases is empty!");
            if (realChain.listener != null) {
                realChain.listener.acknowledgeEnd(20046,
                        "acknowledgeLisyAsyn error! the purchases is empty!", null, null);
            }
            // Empty input ends the chain with status 0 and code 20045, while the listener was
            // given 20046.
            realChain.finished(super.actionName, 0, 20045,
                    "acknowledgeLisyAsyn error! the purchases is empty!", null);
            return;
        }
        try {
            // The callbacks map outcomes to finished statuses. Cancel gives -1 with code -1.
            // onError gives 2 with the handler's code and request params. onFailure gives 0 with
            // the handler's code. Success gives 1.
            realChain.purchaseHandler.acknowledgePurchases(realChain.getContext(), unacknowledgedList, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onCancel() {
                    LogHelper.w(actionName, "acknowledgeLisyAsyn cancel!");
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20046,
                                "CANCEL", null, null);
                    }
                    realChain.finished(actionName, -1, -1,
                            "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> requestParams) {
                    LogHelper.w(actionName, "acknowledgeLisyAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    realChain.finished(actionName, 2, statusCode, errorMsg, requestParams);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(actionName, "acknowledgeLisyAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    realChain.finished(actionName, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    LogHelper.i(actionName, "acknowledgeLisyAsyn success!!");
                    LogHelper.i(actionName, result);
                    // The handler's result is read by two keys: CONSUME_SUCCESS_LIST, a list of
                    // purchases, and CONSUME_FAIL_MAP, which maps each failed purchase to its
                    // PurchaseResult. The unchecked casts throw ClassCastException here if the
                    // values have other types. A null result skips both lists and the listener's
                    // acknowledgeEnd, but the chain still finishes with success.
                    if (result != null) {
                        List<StorePurchaseData> succList = (List<StorePurchaseData>) result
                                .get("CONSUME_SUCCESS_LIST");
                        markAcknowledged(succList);
                        Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) result
                                .get("CONSUME_FAIL_MAP");
                        logFailedItems(failMap);
                        if (realChain.listener != null) {
                            realChain.listener.acknowledgeEnd(1,
                                    "SUCCESS", succList, failMap);
                        }
                    }
                    // The stored result carries the whole filtered list, not only the items the
                    // handler reported as succeeded.
                    setPurchaseResult(new PurchaseResult<>(1, 1,
                            "SUCCESS", true, unacknowledgedList));
                    realChain.finished(TAG, 1, 1,
                            "SUCCESS", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.acknowledgeEnd(20046, e.toString(), null, null);
            }
            // Exceptions thrown while starting the acknowledgement are reported through
            // exceptionCallback with code 20045.
            exceptionCallback(realChain.getContext(), realChain, actionName, 20045, e);
        }
    }

    /**
     * Only logs. Failed items keep their consume status, so filterUnacknowledged does not exclude
     * them on a later run.
     */
    private void logFailedItems(Map<StorePurchaseData, PurchaseResult> failedDataMap) {
        LogHelper.i(TAG, "acknowledgeFailed failMap:" + StringUtils.safeToString(failedDataMap));
        if (failedDataMap != null && failedDataMap.size() > 0) {
            Iterator iterator = failedDataMap.entrySet().iterator();
            LogHelper.w(TAG, actionName + " acknowledge Faild data start!");
            while (iterator.hasNext()) {
                Map.Entry<StorePurchaseData, PurchaseResult> itemEntry = (Map.Entry) iterator.next();
                StorePurchaseData failedItem = (StorePurchaseData) itemEntry.getKey();
                PurchaseResult result = (PurchaseResult) itemEntry.getValue();
                LogHelper.w(TAG, "----------");
                LogHelper.w(TAG, "StorePurchaseData = " + StringUtils.safeToString(failedItem));
                LogHelper.w(TAG, "purchaseResult = " + StringUtils.safeToString(result));
            }
            LogHelper.w(TAG, actionName + " acknowledge Faild data end!");
        }
    }
}
