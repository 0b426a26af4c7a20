/*
 * Consumes a batch of store purchases in a single handler call, after narrowing the batch to items
 * whose purchase type is 1. run filters the input, reports consumeStart with the filtered list and
 * stops early when nothing is left. Otherwise it calls consumePurchases with a callback that
 * receives a map holding a success list and a failure map. On success, succeeded items are marked
 * with consume status 1, failures are only logged, and the whole filtered list is stored as the
 * action's PurchaseResult before the chain finishes with status 1. Cancel, error and failure
 * finish the chain with statuses -1, 2 and 0.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc: 批量消耗购买数据
 */
public class ConsumeListAction extends PurchaseAction<List<StorePurchaseData>, PurchaseResult<List<StorePurchaseData>>>
{
    public static final String ACTION_NAME = "ConsumeListAction";

    public ConsumeListAction (String actionName)
    {
        super(actionName);
    }

    @Override
    public void run(final PurchaseAction.ActionChain chain, List<StorePurchaseData> purchaseList)
    {
        LogHelper.i(actionName, "comsumeLisyAsyn purchaseList=" + StringUtils.toDisplayString((Object) purchaseList));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;

         //按道具类型过滤
        final  List<StorePurchaseData> filterData = filterByType(purchaseList, 1);
        if(realChain.listener != null)
        {
            realChain.listener.consumeStart(filterData);
        }

        // A null input stays null, and an input with no type-1 items becomes an empty list; both
        // cases stop here. The listener is given 20041 while the chain is finished with code
        // 20040.
        if(filterData == null || filterData.size() == 0)
        {
            LogHelper.w(actionName, "comsumeLisyAsyn error! the purchases is empty!");
            if(realChain.listener != null)
            {
                realChain.listener.consumeEnd(20041, "comsumeLisyAsyn error! the purchases is empty!", null, null);
            }
            realChain.finished(actionName, 0, 20040, "comsumeLisyAsyn error! the purchases is empty!", null);
            return;
        }

        try
        {
            realChain.purchaseHandler.consumePurchases(realChain.getContext(), filterData, new PurchaseListener<Map<String, Object>>()
            {
                @Override
                public void onCancel()
                {
                    LogHelper.w(actionName, "comsumeLisyAsyn cancel!");
                    if(realChain.listener != null)
                    {
                        // Every non-success path passes null for both the success list and the
                        // failure map, so the listener cannot tell which items, if any, were
                        // consumed.
                        realChain.listener.consumeEnd(20041, "CANCEL", null, null);
                    }
                    realChain.finished(actionName, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> mappingInfo)
                {
                    LogHelper.w(actionName, "comsumeLisyAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.consumeEnd(20041, errorMsg, null, null);
                    }
                    realChain.finished(actionName, 2, errorCode, errorMsg, mappingInfo);

                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {
                    LogHelper.w(actionName, "comsumeLisyAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.consumeEnd(20041, errorMsg, null, null);
                    }
                    realChain.finished(actionName, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess(Map<String, Object> result)
                {
                    LogHelper.i(actionName, "comsumeLisyAsyn success!!");
                    LogHelper.i(actionName, result);

                    if(result != null)
                    {
                        // Both entries are read by fixed keys. A missing key yields null, which
                        // both helpers below accept.
                        List<StorePurchaseData> consumeSuccessList =  (List<StorePurchaseData> )result.get("CONSUME_SUCCESS_LIST");
                        handleConsumeSuccess(consumeSuccessList);

                        Map<StorePurchaseData, PurchaseResult> consumeFailMap =  (Map<StorePurchaseData, PurchaseResult> )result.get("CONSUME_FAIL_MAP");
                        handleConsumeFailure(consumeFailMap);
                        // consumeEnd is reported only when the handler supplies a result map. A
                        // null map still finishes the chain as a success, with no listener call.
                        if(realChain.listener != null)
                        {
                            realChain.listener.consumeEnd(1, "SUCCESS", consumeSuccessList, consumeFailMap);
                        }
                    }

                    //保存数据项PurchaseResult
                    setPurchaseResult(new PurchaseResult<List<StorePurchaseData>>(1, 1, "SUCCESS", true, filterData));
                    // The stored PurchaseResult wraps the whole filtered list, including any items
                    // the handler listed as failed. The static ACTION_NAME is passed here, whereas
                    // the other branches pass the instance's actionName.
                    realChain.finished(ConsumeListAction.ACTION_NAME, 1, 1, "SUCCESS", null);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(realChain.listener != null)
            {
                realChain.listener.consumeEnd(20041, e.toString(), null, null);
            }
            // Uses the exceptionCallback overload without the trailing mapping argument, with code
            // 20040, while the listener got 20041.
            exceptionCallback(realChain.getContext(),realChain, actionName,  20040, e);
        }
    }

    /**
     * Sets consume status 1 on each item returned in the success list, changing those objects in
     * place. A null or empty list is left alone.
     */
    private void handleConsumeSuccess(List<StorePurchaseData> consumeSuccessList)
    {
        LogHelper.i("ConsumeListAction", "consumeSucc succList:" + StringUtils.toDisplayString((Object) consumeSuccessList));
        if(consumeSuccessList == null || consumeSuccessList.size() == 0)
        {
            return;
        }

        //把消耗成功的数据，置为已消耗
        for (StorePurchaseData item: consumeSuccessList)
        {
            item.setConsumeStatus(1);
        }
    }

    /**
     * Only logs each failed purchase together with its PurchaseResult; nothing is retried or
     * changed. A null or empty map produces just the first log line.
     */
    private void handleConsumeFailure(Map<StorePurchaseData, PurchaseResult> consumeFailMap)
    {
        LogHelper.i("ConsumeListAction", "consumeFailed failMap:" + StringUtils.toDisplayString(consumeFailMap));
        if(consumeFailMap != null && consumeFailMap.size() > 0)
        {
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = consumeFailMap.entrySet().iterator();
            LogHelper.w("ConsumeListAction", actionName + " consume Faild data start!");
            while (iterator.hasNext())
            {
                Map.Entry<StorePurchaseData, PurchaseResult> entry  = iterator.next();
                StorePurchaseData MapKey = entry.getKey();
                PurchaseResult mapValue = entry.getValue();

                LogHelper.w("ConsumeListAction", "----------");
                LogHelper.w("ConsumeListAction", "StorePurchaseData = " + StringUtils.toDisplayString(MapKey));
                LogHelper.w("ConsumeListAction", "purchaseResult = " + StringUtils.toDisplayString(mapValue));
            }
            LogHelper.w("ConsumeListAction", actionName + " consume Faild data end!");
        }
    }

    /**
     * 根据道具类型，过滤道具
     */
    protected List<StorePurchaseData> filterByType(List<StorePurchaseData> allStorePurchaseDatas, int itemType)
    {
        // Null or empty input is returned unchanged, so a null reaches the caller's check as null.
        // Otherwise a new list keeps the original order. Every element must be non-null, because
        // getPurchaseType is called on each. Example: types [1, 2, 1] with itemType 1 give a
        // two-item list, and [2, 2] give an empty one.
        if(allStorePurchaseDatas == null || allStorePurchaseDatas.size() == 0)
        {
            return allStorePurchaseDatas;
        }

        List<StorePurchaseData> filterPurchaseDatas = new ArrayList<>();
        for (StorePurchaseData data : allStorePurchaseDatas)
        {
            if(data.getPurchaseType() == itemType)
            {
                filterPurchaseDatas.add(data);
            }
        }
        return  filterPurchaseDatas;
    }
}
