/*
 * Drives an asynchronous purchase flow on top of PurchaseActionChain. It creates or reuses a
 * pending order before the in-app purchase step and gives that order to the asynchronous delivery
 * step. When delivery succeeds or fails, it jumps straight to the consume step; on a delivery
 * error it moves on to the following step. The consume outcome is judged by the step that ran
 * before consume, found through indexFlow, so the final report reflects that step. A static
 * aborted flag is reset when a run starts at index 0 and set by every outcome method, so late
 * order-id results are dropped.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.action.DeliverAsyncAction;
import com.lanrato.riversdk.purchase.action.ConsumeAction;
import com.lanrato.riversdk.purchase.action.PurchaseAction;

import java.util.List;
import java.util.Map;

public class AsyncPurchaseActionChain extends PurchaseActionChain {
    private static final String TAG4 = "AsyncPurchaseActionChain";
    public AsyncPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    protected ActionChain createChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        return new AsyncPurchaseActionChain(getContext(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    public AsyncPurchaseActionChain(Context context, List<PurchaseAction> actions, int index, PurchaseHandler purchaseHandler, com.lanrato.riversdk.core.purchase.PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    /**
     * Looks up the order stored for this request in the static map shared with
     * PurchaseActionChain. Returns null if none was stored or an outcome method already removed
     * it.
     */
    private OrderInfo getPendingOrder(PurchaseInfo purchaseInfo) {
        return pendingOrders.get(purchaseInfo);
    }

    /**
     * Static, so one flag is shared by every instance, and a new run starting at index 0 clears it
     * for all of them.
     */
    private static boolean aborted = false;
    @Override
    public void proceed(Object params, int index) {
        if(index == 0) {
            LogHelper.d(TAG4, "proceed purchase start!!");
            aborted = false;
        }
        // Out-of-range indexes go to the base class, which throws for negative ones and reports
        // the final result past the end.
        if (index < 0 || index >= actions.size()) {
            super.proceed(params, index);
            return;
        }
        PurchaseAction currentAction = actions.get(index);
        String actionName = currentAction.actionName;
        // Switching on a String throws NullPointerException when actionName is null.
        switch (actionName) {
            case "InAppPurchaseAction": {
                handleInAppPurchase(params, index);
            } break;
            case "ConsumeAction": {
                // A step named ConsumeAction must be a ConsumeAction instance, or this cast
                // throws.
                ConsumeAction action = (ConsumeAction) currentAction;
                handleConsumeStart(action, params, index);
            } break;
            case "DeliverAsyncAction": {
                DeliverAsyncAction deliverAsyncAction = (DeliverAsyncAction)currentAction;
                // Gives the pending order, possibly null, to the delivery step. There is no break
                // here, so control falls through into default and the step then starts normally.
                deliverAsyncAction.setOrderInfo(getPendingOrder(purchaseInfo));
            }
            default: {
                super.proceed(params, index);
            } break;
        }
    }

    private void handleConsumeStart(ConsumeAction currentAction, Object params, int currIndex) {
        LogHelper.d(TAG4, "handleConsumeStart indexFlow="+indexFlow);
        // The consume index is not yet in this chain's flow here, so getFlowIndex normally returns
        // the last started step. For example, flow "0123" with consume at 5 gives 3.
        int preIndex = getFlowIndex(currIndex);
        if(preIndex == -1) {
            preIndex = currIndex - 1;
        }
        PurchaseAction preAction = actions.get(preIndex);
        PurchaseResult preParams = preAction.getPurchaseResult();
        if (preAction.getPurchaseResult() == null) {
            // 20040 is the failure code used when the preceding step stored no result.
            this.onFailure(20040, ERROR_MESSAGE);
        } else if (!preParams.isSuccess() && preParams.getStatus() != 0) {
            this.onError(preParams.getCode(), preParams.getMsg(), null);
        } else {
            super.proceed(params, currIndex);
        }
    }

    /**
     * 处理InAppPurchaseAction
     */
    private void handleInAppPurchase(Object params, int index) {
        // Reuses the order stored for this PurchaseInfo, such as one recorded by
        // handleOrderIdResult.
        OrderInfo orderInfo = getPendingOrder(purchaseInfo);
        PurchaseProductDetails pd = null;
        if(params instanceof PurchaseProductDetails) {
            pd = (PurchaseProductDetails) params;
        }
        if(orderInfo == null) {//如果未获取到订单信息，就创建订单
            // Creates the order with an empty first argument and the product details, if params
            // carried them. It is stored so that later steps and the outcome methods can find it.
            orderInfo = this.purchaseManager.createOrder("", purchaseInfo, pd);
            pendingOrders.put(purchaseInfo, orderInfo);
        }
        PurchaseProductDetails opd = orderInfo.getProductDetails();
        // Product details already on the order are kept only while valid; otherwise they are
        // replaced by the ones from params, which may be null.
        if(opd == null || !opd.isVaild()) {
            orderInfo.setProductDetails(pd);
        }
        // The purchase step receives the OrderInfo as its params instead of what was passed in.
        super.proceed(orderInfo, index);
    }

    @Override
    protected void handleError(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "DeliverAsyncAction": {
                try {
                    // An error from asynchronous delivery does not end the run: the next step
                    // starts with delivery's params.
                    Object params = getCurrentAction().getParams();
                    LogHelper.d(TAG4, "handleCallbackError continue next step. params:" + StringUtils.toJson(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleError(step, errorCode, errorMsg, ext);
                }
            } break;
            case "ConsumeAction": {
                handleConsumeError(errorCode, errorMsg, ext);
            } break;
            default: super.handleError(step, errorCode, errorMsg, ext);
        }
    }

    @Override
    protected void handleFailed(String step, int errorCode, String errorMsg, Map<String, Object> ext) {
        switch (step) {
            case "DeliverAsyncAction": {
                DeliverAsyncAction action = (DeliverAsyncAction) getCurrentAction();
                try {
                    // A failed delivery jumps to the first step named ConsumeAction, skipping any
                    // steps in between.
                    proceed(action.getParams(), indexOfAction("ConsumeAction"));
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // If the jump throws ClassCastException, the delivery step's own stored result
                    // is reported as the failure.
                    this.onFailure(action.getPurchaseResult().getCode(), action.getPurchaseResult().getMsg());
                }
            } break;
            case "ConsumeAction": {
                handleConsumeError(errorCode, errorMsg, ext);
            } break;
            default: super.handleFailed(step, errorCode, errorMsg, ext);
        }
    }

    @Override
    protected void handleResult(String step, PurchaseResult purchaseResult, Object params) {
        switch (step) {
            case "GetOrderIdAsyncAction": {
                // The order-id result is only recorded; this step does not advance the chain.
                handleOrderIdResult(purchaseResult);
            } break;
            case "DeliverAsyncAction": {
                try {
                    // Successful delivery also jumps straight to the consume step.
                    proceed(params, indexOfAction("ConsumeAction"));
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    this.onSuccess(purchaseResult.getResult());
                }
            } break;
            case "ConsumeAction": {
                handleConsumeResult(purchaseResult);
            } break;
            default: super.handleResult(step, purchaseResult, params);
        }
    }

    private void handleConsumeResult(PurchaseResult purchaseResult) {
        // This chain was handed to the consume step, so the consume step sits at index - 1 and the
        // flow ends with its index.
        int index = this.index - 1;//ConsumeAction所在位置
        // For example, flow "01236" with consume at 6 gives 3, the step that jumped to consume.
        int preIndex = getFlowIndex(index);//获取流程index
        if(preIndex == -1) {
            preIndex = index - 1;
        }
        StorePurchaseData params = (StorePurchaseData) actions.get(index).getParams();
        PurchaseAction preAction = actions.get(preIndex);
        // When the preceding step stored a result, it replaces the consume result, so the run
        // reports that step's outcome.
        if (preAction.getPurchaseResult() != null) {
            purchaseResult = preAction.getPurchaseResult();
        }
        if (purchaseResult == null) {
            this.onError(20040, ERROR_MESSAGE, null);
        } else if (!purchaseResult.isSuccess()) {
            this.onError(purchaseResult.getCode(), purchaseResult.getMsg(), null);
        } else {
            try {
                onSuccess(purchaseResult.getResult());
            } catch (ClassCastException e) {
                e.printStackTrace();
                this.onError(20040, ERROR_MESSAGE, null);
            }
        }
    }

    /**
     * Uses the same lookup as handleConsumeResult. A consume error still ends in success when the
     * preceding step succeeded; the consume error itself is reported only when that step stored no
     * result.
     */
    private void handleConsumeError(int code, String msg, Map<String, Object> extra) {
        int index = this.index - 1;//ConsumeAction所在位置
        int preIndex = getFlowIndex(index);//获取流程index
        if(preIndex == -1) {
            preIndex = index - 1;
        }
        PurchaseAction preAction = actions.get(preIndex);
        PurchaseResult preParams = preAction.getPurchaseResult();
        if (preParams == null) {
            this.onError(code, msg, extra);
        } else if(!preParams.isSuccess()) {
            this.onError(preParams.getCode(), preParams.getMsg(), null);
        } else {
            try {
                onSuccess(preParams.getResult());
            } catch (ClassCastException e) {
                e.printStackTrace();
                this.onError(code, msg, extra);
            }
        }
    }

    private void handleOrderIdResult(PurchaseResult purchaseResult) {
        //如果是已经取消过期了,不再处理
        if(aborted) {
            LogHelper.d(TAG4, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        // Results that carry no OrderInfo are ignored.
        if(purchaseResult == null || !(purchaseResult.getResult() instanceof OrderInfo)) {
            return;
        }
        OrderInfo orderInfo = (OrderInfo)purchaseResult.getResult();
        OrderInfo old = getPendingOrder(purchaseInfo);
        // A first order is stored as is. Otherwise only a non-empty order id is copied onto the
        // stored order, which keeps its product details.
        if(old == null) {
            pendingOrders.put(purchaseInfo, orderInfo);
        } else if(StringUtils.isNotEmpty(orderInfo.getOrderId())) {
            old.setOrderId(orderInfo.getOrderId());
        }
    }

    @Override
    public void onCancel() {
        // Each outcome method marks the run aborted before calling through, so a late order-id
        // result for it is dropped.
        aborted = true;
        super.onCancel();
    }

    @Override
    public void onError(int code, String msg, Map<String, Object> extra) {
        aborted = true;
        super.onError(code, msg, extra);
    }

    @Override
    public void onFailure(int code, String msg) {
        aborted = true;
        super.onFailure(code, msg);
    }

    @Override
    public void onSuccess(Object object) {
        aborted = true;
        super.onSuccess(object);
    }
}
