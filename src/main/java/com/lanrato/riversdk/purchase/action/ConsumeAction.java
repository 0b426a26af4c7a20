/*
 * Consumes one store purchase through the chain's purchase handler and reports the outcome to the
 * chain's optional listener and to the chain. run first announces consumeStart and rejects a null
 * purchase. It then passes the purchase to consumePurchase with a callback. Each callback branch
 * calls consumeEnd and then ends the chain with finished, using status -1 for cancel, 2 for error,
 * 0 for failure and 1 for success. On success the handler's result is marked with consume status 1
 * and stored as the action's PurchaseResult before the chain is finished.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

public class ConsumeAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>>
{

    public static final String ACTION_NAME = "ConsumeAction";

    public ConsumeAction (String actionName)
    {
        super(actionName);
        // This is the only action among these that turns cancelability off in its constructor; the
        // others keep whatever the base class sets.
        setActionCancelable(false);
    }

    @Override
    public void run(final PurchaseAction.ActionChain chain, StorePurchaseData storePurchaseData)
    {
        LogHelper.i(actionName, "comsumeAsyn purchase=" + StringUtils.toDisplayString(storePurchaseData));
        // The chain must be the concrete purchase ActionChain. The cast sits outside the try, so
        // any other chain type fails here with a ClassCastException before the listener hears
        // anything.
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        if(realChain.listener != null)
        {
            // consumeStart fires before the null check, so a listener sees a start event even for
            // a null purchase, followed at once by consumeEnd with code 20040.
            realChain.listener.consumeStart(storePurchaseData);
        }
        if(storePurchaseData == null)
        {
            LogHelper.w(actionName, "comsumeAsyn error! the purchase is null!");
            if(realChain.listener != null)
            {
                realChain.listener.consumeEnd(20040, "comsumeAsyn error! the purchase is null!", null);
            }
            realChain.finished(actionName, 0, 20040, "comsumeAsyn error! the purchase is null!", null);
            return;
        }

        try
        {
            // Final copy captured by the callbacks, so the listener is always given the purchase
            // that was sent for consumption rather than the handler's result.
            final StorePurchaseData dataHolder = storePurchaseData;
            realChain.purchaseHandler.consumePurchase(realChain.getContext(), storePurchaseData, new PurchaseListener<StorePurchaseData>()
            {
                @Override
                public void onCancel()
                {
                    LogHelper.w(actionName, "comsumeAsyn cancel!");
                    if(realChain.listener != null)
                    {
                        // On cancel, error or failure the listener always gets code 20040, while
                        // finished receives the handler's own code, or -1 for cancel.
                        realChain.listener.consumeEnd(20040, "CANCEL", dataHolder);
                    }
                    realChain.finished(actionName, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> mappingInfo)
                {
                    LogHelper.w(actionName, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.consumeEnd(20040, errorMsg, dataHolder);
                    }
                    realChain.finished(actionName, 2, errorCode, errorMsg, mappingInfo);

                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {
                    LogHelper.w(actionName, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    if(realChain.listener != null)
                    {
                        realChain.listener.consumeEnd(20040, errorMsg, dataHolder);
                    }
                    realChain.finished(actionName, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess(StorePurchaseData result)
                {
                    LogHelper.i(actionName, "consume success!!");
                    LogHelper.i(actionName, result);
                    if(realChain.listener != null)
                    {
                        realChain.listener.consumeEnd(1, "SUCCESS", dataHolder);
                    }

                    if(result != null)
                    {
                        // A null result is tolerated: the status update is skipped and the stored
                        // PurchaseResult wraps null.
                        result.setConsumeStatus(1);
                    }
                    //保存数据项PurchaseResult
                    setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1, "SUCCESS", true, result));
                    realChain.finished(ConsumeAction.this.actionName, 1, 1, "SUCCESS", null);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(realChain.listener != null)
            {
                realChain.listener.consumeEnd(20040, e.toString(), storePurchaseData);
            }
            // Exceptions thrown by the consumePurchase call itself land here. The listener is told
            // first, then the chain is ended through the base exception path with code 20040.
            exceptionCallback(realChain.getContext(),realChain, actionName,  20040, e, null);
        }
    }

}
