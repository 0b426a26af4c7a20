/*
 * Launches a store purchase for an order through the chain's purchase handler and reports the
 * result to the chain's optional listener and to the chain. run announces inAppPurchaseStart,
 * rejects a null order, then calls purchase with the chain's context cast to an Activity. Cancel,
 * error and failure report code 20030 to the listener and finish the chain with statuses -1, 2 and
 * 0. On success the returned purchase is stamped with the current time. It is given the order's
 * transId as developer payload when it has none, stored as the action's PurchaseResult, and the
 * chain is finished with status 1.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

public class InAppPurchaseAction extends PurchaseAction<OrderInfo, PurchaseResult<StorePurchaseData>>
{
    public static final String ACTION_NAME = "InAppPurchaseAction";

    public InAppPurchaseAction (String actionName)
    {
        super(actionName);
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, final OrderInfo orderInfo)
    {
        LogHelper.i(ACTION_NAME, "launchPurchaseFlow orderInfo:" + StringUtils.toDisplayString(orderInfo));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        if(realChain.listener != null)
        {
            realChain.listener.inAppPurchaseStart(orderInfo);
        }
        if(orderInfo == null)
        {
            // Like the other actions, start is announced before this check, so a null order yields
            // a start event followed at once by an end event with 20030.
            LogHelper.e(ACTION_NAME, "launchPurchaseFlow error! orderId is null!");
            if(realChain.listener != null)
            {
                realChain.listener.inAppPurchaseEnd(20030, "launchPurchaseFlow error! orderId is null!", null);
            }
            realChain.finished(ACTION_NAME, 0, 20030, "launchPurchaseFlow error! orderId is null!", null);
            return;
        }
        try
        {
            // The cast is inside the try, so a context that is not an Activity ends in the
            // exception path below with code 20030.
            Activity activity = (Activity) realChain.getContext();
            realChain.purchaseHandler.purchase(activity, orderInfo, new PurchaseListener<StorePurchaseData>()
            {
                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "purchase onCancel!!");
                    if(realChain.listener != null)
                    {
                        realChain.listener.inAppPurchaseEnd(20030, "CANCEL", null);
                    }

                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> mappingInfo) {
                    // The product id in this log comes from the chain's purchaseInfo, not from the
                    // order, so purchaseInfo must be set.
                    LogHelper.w(ACTION_NAME,  "purchase onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    // mappingInfo is forwarded to finished with status 2.
                    realChain.finished(ACTION_NAME, 2, statusCode, errorMsg, mappingInfo);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME,  "purchase onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    realChain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onSuccess(StorePurchaseData data) {
                    // data must be non-null here, because it is changed before any check.
                    LogHelper.i(ACTION_NAME, "purchase onSuccess purchase="+ StringUtils.toDisplayString(data));

                    //记录支付完成时的时间戳
                    data.setTimestamp(String.valueOf(System.currentTimeMillis()));

                    //如果没有developerPayload，用订单信息的transId补上
                    if(StringUtils.isEmpty(data.getDeveloperPayload())) {
                        // Example: a purchase returned with an empty payload for an order whose
                        // transId is T ends up with developer payload T. A non-empty payload is
                        // kept as is.
                        data.setDeveloperPayload(orderInfo.getTransId());
                    }
                    if(realChain.listener != null)
                    {
                        realChain.listener.inAppPurchaseEnd(1, "SUCCESS", data);
                    }
                    //保存数据项PurchaseResult
                    setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1, "SUCCESS", true, data));
                    realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(realChain.listener != null)
            {
                realChain.listener.inAppPurchaseEnd(20030, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(),realChain, ACTION_NAME,  20030, e, null);
        }
    }
}
