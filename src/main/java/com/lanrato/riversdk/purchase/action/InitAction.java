/*
 * Queries the store's purchase state for a platform configuration before a purchase can go on. run
 * reports initStart and rejects a null configuration, then calls queryPurchaseState. On success
 * the returned Integer is handed to the next action with proceed rather than ending the chain.
 * Cancel, error and failure report code 20000 to the listener and finish the chain with statuses
 * -1, 2 and 0. Every listener call carries the chain's purchaseInfo, not the configuration.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

/**
 * @desc: 初始化
 */
public class InitAction extends PurchaseAction<PlatformInfo.PlatformConfig, PurchaseResult<Integer>>
{

    public static final String ACTION_NAME = "InitAction";

    public InitAction (String actionName)
    {
        super(actionName);
    }


    @Override
    public void run(PurchaseAction.ActionChain chain, PlatformInfo.PlatformConfig context)
    {
        LogHelper.i(ACTION_NAME, "init config:" + StringUtils.toDisplayString(context));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        if(realChain.listener != null)
        {
            realChain.listener.initStart(realChain.purchaseInfo);
        }

        // The parameter named context is the platform configuration; the handler receives the
        // chain's own context alongside it.
        if(context == null)
        {
            LogHelper.w(ACTION_NAME, "can't not start purchase! the params is null!");
            if(realChain.listener != null)
            {
                realChain.listener.initEnd(20000, "can't not start purchase! the params is null!", realChain.purchaseInfo);
            }
            // Status 0 ends the whole chain here, so no later action runs without a configuration.
            realChain.finished(ACTION_NAME, 0, 20000, "can't not start purchase! the params is null!", null);
            return;
        }

        try
        {
            realChain.purchaseHandler.queryPurchaseState(realChain.getContext(), context, new PurchaseListener<Integer>()
            {
                @Override
                public void onCancel()
                {
                    LogHelper.w(ACTION_NAME, "init onCancel");
                    if(realChain.listener != null)
                    {
                        realChain.listener.initEnd(20000, "CANCEL", realChain.purchaseInfo);
                    }

                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> mappingInfo)
                {
                    LogHelper.w(ACTION_NAME, "init onError statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.initEnd(20000, errorMsg, realChain.purchaseInfo);
                    }

                    realChain.finished(ACTION_NAME, 2, errorCode, errorMsg, mappingInfo);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {
                    LogHelper.w(ACTION_NAME, "init onFailure statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.initEnd(20000, errorMsg, realChain.purchaseInfo);
                    }

                    realChain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess(Integer result)
                {
                    LogHelper.i(ACTION_NAME, "init onSuccess!!");
                    if(realChain.listener != null)
                    {
                        realChain.listener.initEnd(1, "SUCCESS", realChain.purchaseInfo);
                    }
                    // Only success continues the chain. No PurchaseResult is stored, so this
                    // action hands the Integer state on only through proceed.
                    realChain.proceed(result);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(realChain.listener != null)
            {
                realChain.listener.initEnd(20000, e.toString(), realChain.purchaseInfo);
            }
            // Exceptions thrown by the queryPurchaseState call itself are reported as 20000
            // through the base exception path.
            exceptionCallback(realChain.getContext(),realChain, ACTION_NAME,  20000, e);
        }

    }
}
