/*
 * Fetches product details for a product id list and purchase type fixed at construction, caches
 * them in memory, and returns them as a JSONObject keyed by product id. run sends
 * queryProductListStart, and the handler's callback routes success to handleResult and both
 * failure and error to handleError. Because of that shared route, errors reach the chain as status
 * 0 rather than 2. On cancel, empty results and exceptions the codes depend on purchaseType: 20010
 * when it is 1, otherwise 20011. handleError and handleResult are protected, so subclasses may
 * override them.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryProductListAction extends PurchaseAction<Object, PurchaseResult<JSONObject>> {
    public static final String ACTION_NAME = "QueryProductListAction";
    /**
     * Passed to queryProducts, and it selects between codes 20010 and 20011.
     */
    private int purchaseType;
    /**
     * Holds the reference given to the constructor; it is sent both to the start event and to the
     * query.
     */
    private List<String> productIds;

    public QueryProductListAction(String actionName, int purchaseType, List<String> productIds) {
        super(actionName);
        this.purchaseType = purchaseType;
        this.productIds = productIds;
    }

    @Override
    public void run(ActionChain chain, Object intput) {
        final com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;

        PurchaseListener listener = realChain.listener;

        if (listener != null) {
            listener.queryProductListStart(productIds);
        }

        try {
            realChain.purchaseHandler.queryProducts(realChain.getContext(), purchaseType, productIds,
                    new com.lanrato.riversdk.callback2.PurchaseListener<List<PurchaseProductDetails>>() {

                        @Override
                        public void onSuccess(List<PurchaseProductDetails> purchaseProductDetailsList) {
                            handleResult(realChain, purchaseProductDetailsList);
                        }

                        @Override
                        public void onCancel() {
                            if (realChain.listener != null) {
                                // For example, purchaseType 2 gives 20011 and purchaseType 1 gives
                                // 20010.
                                int errorCode = purchaseType == 1 ? 20010 : 20011;
                                realChain.listener.queryProductListEnd(errorCode, "CANCEL", null);
                            }
                            realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onFailure(int stausCode, final String errorMsg) {
                            LogHelper.w(ACTION_NAME, "getSkuDetails onFailure statusCode = " + stausCode + " errorMsg = " + errorMsg);
                            // Failure and error share handleError, so errParams is not forwarded
                            // to the chain.
                            handleError(realChain, stausCode, errorMsg);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> errParams) {
                            LogHelper.w(ACTION_NAME, "getSkuDetails onError statusCode = " + errorCode + " errorMsg = " + errorMsg);
                            handleError(realChain, errorCode, errorMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            int errorCode = purchaseType == 1 ? 20010 : 20011;
            if (listener != null) {
                listener.queryProductListEnd(errorCode, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, errorCode, e);
        }
    }

    /**
     * Unlike the cancel and empty paths, this passes the handler's own statusCode to both the
     * listener and the chain, with status 0.
     */
    protected void handleError(com.lanrato.riversdk.purchase.ActionChain realChain, int statusCode, final String errorMsg) {
        if (realChain.listener != null) {
            realChain.listener.queryProductListEnd(statusCode, errorMsg, null);
        }

        // The bracketed message is used only for logging; the chain receives the raw errorMsg.
        String msg = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(ACTION_NAME, "getSkuDetails onError msg = " + msg);
        realChain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
    }

    protected void handleResult(final com.lanrato.riversdk.purchase.ActionChain realChain, List<PurchaseProductDetails> productDetails) {
        // A null or empty list finishes with status 0 and the type-based code, and the same code
        // goes to the listener.
        if (productDetails == null || productDetails.size() == 0) {
            LogHelper.w(ACTION_NAME, "getSkuDetails error! JSONObject is null");
            int errorCode = purchaseType == 1 ? 20010 : 20011;
            if (realChain.listener != null) {
                realChain.listener.queryProductListEnd(errorCode, "getSkuDetails error! JSONObject is null", null);
            }
            realChain.finished(ACTION_NAME, 0, errorCode, "getSkuDetails error! JSONObject is null", null);
            return;
        }

        if (realChain.listener != null) {
            realChain.listener.queryProductListEnd(1, "SUCCESS", productDetails);
        }

        // The cache is filled only on a non-empty success, after the listener has received the
        // list and before the result is built.
        PurchaseDao.cacheInMemory(productDetails);

        finishWithDetails(productDetails, realChain);
    }

    /**
     * Each value is a Gson-produced JSON string, not a nested JSONObject. A repeated product id
     * replaces the earlier entry.
     */
    private void finishWithDetails(List<PurchaseProductDetails> productDetails, com.lanrato.riversdk.purchase.ActionChain realChain) {
        JSONObject productDetailsMap = new JSONObject();
        for (PurchaseProductDetails productDetail : productDetails) {
            try {
                productDetailsMap.put(productDetail.getProductId(), GsonHolder.getGson().toJson(productDetail));
            } catch (Exception e) {
                // If one entry fails to put, it is skipped and the remaining entries are still
                // added.
                e.printStackTrace(); // 只是个别的打印异常而已
            }
        }

        // Still reports success if every put failed and the map is empty.
        setPurchaseResult(new PurchaseResult<>(1, 1,
                "SUCCESS", true, productDetailsMap));
        realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
    }

}
