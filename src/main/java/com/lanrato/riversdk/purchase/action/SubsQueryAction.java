/*
 * Fetches the subscription's product details for the chain's product id and passes them to the
 * next node. It tries, in order: the in-memory cache from PurchaseDao, the purchase handler's
 * subscription query, one repeat of that query after an error or failure, and finally the file
 * cache. The chain finishes with status 0 only when these all come up empty. A null success reply
 * ends the chain at once with code 20011, with no retry and no file-cache fallback. Fresh details
 * from the handler are written to the file cache before proceeding.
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
 * 订阅信息查询
 *
 */
public class SubsQueryAction extends PurchaseAction<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String TAG = "SubsQueryAction";

    /**
     * Counts retries on this instance. It goes from 0 to 1 on the first failure, and this class
     * does not reset it, so a reused instance will not retry again.
     */
    protected int retryCount = 0;

    public SubsQueryAction(String name) {
        super(name);
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, Object params) {
        LogHelper.i(TAG, "querySubsInventory params:" + StringUtils.safeToString(params));
        com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        if (realChain.listener != null) {
            realChain.listener.queryProductStart(realChain.purchaseInfo.getProductId());
        }

        // A memory hit skips the handler and the file cache, and nothing is saved to file.
        PurchaseProductDetails productDetails = PurchaseDao.getFromMemory(
                realChain.purchaseInfo.getProductId());
        if (productDetails != null) {
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(1,
                        "SUCCESS", productDetails);
            }

            LogHelper.i(TAG, "querySuccess get form memory productDetails="
                    + productDetails.toString());
            realChain.proceed(productDetails);
            return;
        }

        queryProductDetails(realChain);
    }

    private void queryProductDetails(final com.lanrato.riversdk.purchase.ActionChain realChain) {
        try {
            realChain.purchaseHandler.querySubscriptionDetails(realChain.getContext(),
                    realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "subsQuery onCancel!!");
                    if (realChain.listener != null) {
                        realChain.listener.queryProductEnd(20011,
                                "CANCEL", null);
                    }
                    realChain.finished(TAG, -1, -1,
                            "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> requestParams) {
                    String errorMsgInfo = errorMsg + " retryTimes=" + retryCount;
                    LogHelper.w(TAG, "querySubsInventory onError[" + realChain.purchaseInfo.getProductId()
                            + "] statusCode = " + statusCode + " errorMsg = " + errorMsgInfo);
                    // onError and onFailure take the same route; the request params from onError
                    // are not forwarded to finished.
                    handleQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String errorMsgInfo = errorMsg + " retryTimes=" + retryCount;
                    LogHelper.w(TAG, "querySubsInventory onFailure[" + realChain.purchaseInfo.getProductId()
                            + "] statusCode = " + statusCode + " errorMsg = " + errorMsgInfo);
                    handleQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(TAG, "subsQuery onSuccess!!productDetails=" + StringUtils.safeToString(productDetails));
                    handleQuerySuccess(realChain, productDetails);
                }
            });
        } catch (Exception e) {
            // An exception while starting the query ends the run through exceptionCallback with
            // code 20011, with no retry or file fallback.
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(20011, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, TAG, 20011, e);
        }
    }

    protected void handleQueryFailure(com.lanrato.riversdk.purchase.ActionChain realChain, int statusCode, String msg) {
        // Example: the first failure sets retryCount to 1 and queries again. If that query also
        // fails and no file copy exists, finished gets status 0, the handler's code and a message
        // such as "timeout(1)".
        if (this.retryCount == 0) {
            ++this.retryCount;
            LogHelper.i(TAG, "subsQueryFailure retry again!!");
            queryProductDetails(realChain);
            return;
        }

        // The file copy may be one written by handleQuerySuccess on an earlier successful query
        // for the same product id.
        PurchaseProductDetails productDetails = PurchaseDao.getFromFile(realChain.getContext(),
                realChain.purchaseInfo.getProductId());
        if (productDetails != null) {
            LogHelper.i(TAG, "subsQueryFailure use cache productDetails=" + productDetails.toString());
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            realChain.proceed(productDetails);
            return;
        }

        String errorMsg = "[ code = " + statusCode + " ] " + msg;
        LogHelper.w(TAG, "querySubsInventory onError msg = " + errorMsg);
        if (realChain.listener != null) {
            // The listener receives the raw message, while the code-prefixed errorMsg built above
            // is only logged.
            realChain.listener.queryProductEnd(20011, msg, null);
        }
        realChain.finished(TAG, 0, statusCode, msg + "(" + this.retryCount + ")", null);
    }

    private void handleQuerySuccess(com.lanrato.riversdk.purchase.ActionChain realChain, PurchaseProductDetails productDetails) {
        if (productDetails == null) {
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(20011,
                        "query subs inventory error! productDetails is null", null);
            }
            // The message carries the current retry count, for example "...productDetails is
            // null(0)" when the first query returned null.
            String msg = "query subs inventory error! productDetails is null(" +
                    this.retryCount + ")";

            LogHelper.w(TAG, "query subs inventory error! productDetails is null");
            realChain.finished(TAG, 0, 20011, msg, null);
            return;
        }

        if (realChain.listener != null) {
            realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
        }
        LogHelper.i(TAG, "subsQuerySuccess retryTimes=" + this.retryCount + " productDetails=" + productDetails.toString());
        // Saving before proceed keeps a file copy for later runs in which both handler attempts
        // fail.
        PurchaseDao.saveToFile(realChain.getContext(),
                realChain.purchaseInfo.getProductId(), productDetails);
        realChain.proceed(productDetails);
    }
}
