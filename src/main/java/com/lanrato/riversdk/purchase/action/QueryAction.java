/*
 * Resolves product details for the chain's product id from an in-memory cache, then the purchase
 * handler, then a file cache. A memory hit reports success and proceeds at once. Otherwise
 * queryProduct asks the handler, and error or failure go to handleQueryFailure, which retries the
 * handler once and then falls back to the file copy before finishing the chain with status 0. A
 * successful handler reply is saved to file and passed on with proceed. Cancel ends the chain with
 * status -1 and is not retried.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;
import com.lanrato.riversdk.callback2.PurchaseListener;

import java.util.Map;

/**
 * @desc: 查询商品信息
 */
public class QueryAction extends PurchaseAction<Object, PurchaseResult<PurchaseProductDetails>>
{
    public static final String ACTION_NAME = "QueryAction";

    /**
     * Retries made by this instance: 0 at first, raised to 1 by the first failure. This class
     * never resets it, so once an instance has retried, later failures go straight to the file
     * cache.
     */
    protected int retryTimes;

    public QueryAction (String actionName)
    {
        super(actionName);
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, Object context)
    {
        LogHelper.i(ACTION_NAME, "queryInventory params:" + StringUtils.toDisplayString(context));
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        if(realChain.listener != null)
        {
            // purchaseInfo must be non-null, because its product id is read before any check.
            realChain.listener.queryProductStart(realChain.purchaseInfo.getProductId());
        }

        //首先判断内存中有没有，没有的话请求接口，请求失败使用上次缓存文件
        PurchaseProductDetails productDetails = PurchaseDao.getFromMemory(realChain.purchaseInfo.getProductId());
        // A memory hit skips both the handler and the file save.
        if(productDetails != null)
        {
            if(realChain.listener != null)
            {
                realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(ACTION_NAME, "querySuccess get from memory productDetails=" + productDetails.toString());
            realChain.proceed(productDetails);
            return;
        }

        queryProduct(realChain);
    }

    private  void queryProduct(final com.lanrato.riversdk.purchase.ActionChain realChain)
    {
        try
        {
            realChain.purchaseHandler.queryProductDetails(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>()
            {
                @Override
                public void onCancel()
                {
                    LogHelper.w(ACTION_NAME,  "queryInventory onCancel[" + realChain.purchaseInfo.getProductId() + "]");
                    if(realChain.listener != null)
                    {
                        realChain.listener.queryProductEnd(20010, "CANCEL", null);
                    }
                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> mappingInfo)
                {
                    // The logged retryTimes is the value before this failure is handled: 0 on the
                    // first attempt, 1 on the retry. mappingInfo is dropped, so error and failure
                    // lead to the same outcome.
                    String retryMsg = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(ACTION_NAME,  "queryInventory onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + retryMsg);
                    handleQueryFailure(realChain, errorCode, errorMsg);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg)
                {
                    String retryMsg = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(ACTION_NAME,  "queryInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + retryMsg);
                    handleQueryFailure(realChain, errorCode, errorMsg);
                }

                @Override
                public void onSuccess(PurchaseProductDetails productDetails)
                {
                    LogHelper.w(ACTION_NAME,  "queryInventory onSuccess " + StringUtils.toDisplayString(productDetails));
                    handleQuerySuccess(realChain, productDetails);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(realChain.listener != null)
            {
                realChain.listener.queryProductEnd(20010, e.toString(), null);
            }
            // Exceptions thrown by the queryProductDetails call itself, including on the retry,
            // end here with code 20010 and are not retried.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20010, e);
        }
    }

    /**
     * For a query that keeps failing, the first failure raises retryTimes from 0 to 1 and calls
     * the handler again. The second failure tries the file cache. With no file copy, the chain
     * finishes with status 0 and a message such as "timeout(1)" for an errorMsg of "timeout". A
     * file copy is reported to the listener as SUCCESS and proceeds like a live reply.
     */
    protected void handleQueryFailure(com.lanrato.riversdk.purchase.ActionChain realChain, int errorCode, String errorMsg)
    {
        //查询失败，重试一次
        if(retryTimes == 0)
        {
            retryTimes++;
            LogHelper.i(ACTION_NAME, "queryFailure retry again!!");
            queryProduct(realChain);
            return;
        }

        PurchaseProductDetails productDetails = PurchaseDao.getFromFile(realChain.getContext(), realChain.purchaseInfo.getProductId());
        if(productDetails != null)
        {
            LogHelper.i(ACTION_NAME, "queryFailure use file cache productDetails=" + productDetails.toString());
            if(realChain.listener != null)
            {
                realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            realChain.proceed(productDetails);
            return;
        }

        // userMsg only feeds the log; the listener and the chain get the plain errorMsg.
        String userMsg = "[ code = " + errorCode + " ] " + errorMsg;
        LogHelper.w(ACTION_NAME, "queryInventory onError msg = " + userMsg);
        if(realChain.listener != null)
        {
            realChain.listener.queryProductEnd(20010, errorMsg, null);
        }
        realChain.finished(ACTION_NAME, 0, errorCode, errorMsg + "(" + retryTimes + ")", null);
    }

    protected void handleQuerySuccess(com.lanrato.riversdk.purchase.ActionChain realChain, PurchaseProductDetails productDetails)
    {
        // A null reply is neither retried nor replaced from the file cache; it finishes the chain
        // with code 20010.
        if(productDetails == null)
        {
            LogHelper.w(ACTION_NAME, "query inventory error! productDetails is null");
            if(realChain.listener != null)
            {
                realChain.listener.queryProductEnd(20010, "query inventory error! productDetails is null", null);
            }
            realChain.finished(ACTION_NAME, 0, 20010, "query inventory error! productDetails is null(" + retryTimes + ")", null);
            return;
        }

        if(realChain.listener != null)
        {
            realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
        }

        // The reply is written to file under the same product id that getFromFile looks up on
        // failure, before the chain moves on.
        LogHelper.i(ACTION_NAME, "querySuccess retryTimes=" + retryTimes + " productDetails=" + productDetails.toString());
        //保存到本地文件中
        PurchaseDao.saveToFile(realChain.getContext(), realChain.purchaseInfo.getProductId(), productDetails);
        realChain.proceed(productDetails);
    }
}
