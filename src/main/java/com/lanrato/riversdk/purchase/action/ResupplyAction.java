/*
 * Resupply step for a single store purchase. With showTips on, it reports resupplyStart and shows
 * ResupplyManager's dialog on the chain's Activity. It then turns the dialog callbacks into a
 * PurchaseResult: success replies proceed, and every other reply ends the chain through
 * netErrorCallback. With showTips off, it only queues the purchase on ResupplyManager and ends the
 * chain through the same error path. Every failure route goes through handleResupplyError, which
 * records a status-2 result before calling netErrorCallback.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.a0.ResupplyContactListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.resupply.ResupplyManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 补单
 *
 */
public class ResupplyAction extends PurchaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "ResupplyAction";

    /**
     * May be null; in that case choosing contact service in the dialog only fails the resupply.
     */
    private ContactServiceListener contactService;

    // 是否补单时显示 “补单中” 框
    private boolean showTips = true;


    public interface ContactServiceListener {
        void contactCS(Activity activity);
    }

    public ResupplyAction(String name, ContactServiceListener contactServiceAction) {
        super(name);
        this.contactService = contactServiceAction;
    }

    public ResupplyAction(String name, ContactServiceListener contactServiceAction, boolean showTips) {
        super(name);
        this.contactService = contactServiceAction;
        this.showTips = showTips;
    }

    @Override
    public void run(PurchaseAction.ActionChain chain, StorePurchaseData purchaseData) {
        com.lanrato.riversdk.purchase.ActionChain realChain = (com.lanrato.riversdk.purchase.ActionChain) chain;
        if (purchaseData == null) {
            handleResupplyError(realChain.getContext(), realChain, purchaseData, TAG,
                    20060, "", null);
            return;
        }

        // Any exception here is caught and ends the chain with step code 20060. This includes the
        // ClassCastException thrown in startResupply when the chain's context is not an Activity.
        try {
            if (showTips) {
                startResupply(realChain, purchaseData);
            } else {
                // 补单逻辑放到 ResupplyManager 中去处理，不做 UI 展示
                ResupplyManager.getInstance().addTask(purchaseData);

                // After the task is queued, this run is ended with a status-2 result and step code
                // 20060, so the next node is not reached.
                handleResupplyError(realChain.getContext(), realChain, purchaseData, TAG,
                        20060, "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获异常，放过当前异常后处理
            handleResupplyError(realChain.getContext(), realChain, purchaseData, TAG,
                    20060, "", null);
        }

    }

    /**
     * 补单实现
     */
    private void startResupply(final com.lanrato.riversdk.purchase.ActionChain realChain, final StorePurchaseData purchaseData) {
        // 补单流程开始
        if (realChain.listener != null) {
            realChain.listener.resupplyStart(purchaseData);
        }

        final Activity activity = (Activity) realChain.getContext();
        ResupplyManager.getInstance().showResupplyDialog(activity, purchaseData, new ResupplyContactListener<JSONObject>() {
            @Override
            public void onContactService() {
                if (contactService != null) {
                    contactService.contactCS(activity);
                }

                // Contacting support counts as a failed resupply, so the chain still ends after
                // the contact callback.
                onResupplyFailure(null);
            }

            @Override
            public void onResupplyCancel() {
                onResupplyFailure(null);
            }

            @Override
            public void onResupplyFailure(String errorMsg) {
                // A null or empty message is replaced with the localized r1_network_error string
                // before it is reported.
                String errStr = TextUtils.isEmpty(errorMsg) ?
                        ResourceUtils.getString(realChain.getContext(), "r1_network_error")
                        : errorMsg;

                // 补单流程异常结束
                if (realChain.listener != null) {
                    realChain.listener.resupplyEnd(20060, errStr, purchaseData);
                }

                handleResupplyError(realChain.getContext(), realChain, purchaseData, TAG,
                        20060, errStr, null);
            }

            @Override
            public void onResupplySuccess(JSONObject jsonData) {
                // 补单流程结束
                if (realChain.listener != null) {
                    // resupplyEnd is reported as success before the payload is checked. A null
                    // payload therefore produces a second resupplyEnd with 20060 from
                    // onResupplyFailure.
                    realChain.listener.resupplyEnd(1, "SUCCESS", purchaseData);
                }

                if (jsonData == null) {
                    onResupplyFailure(null);
                    return;
                }

                int result = jsonData.optInt("result");
                final String msg = jsonData.optString("msg");

                // Only result == 1 counts as success (status 1). Any other value, including a
                // missing key that optInt reads as 0, stores status 0 with code 20060. The chain
                // proceeds in both cases.
                if (result == 1) {
                    setResupplyResult(purchaseData, true, 1,
                            1, msg);
                } else {
                    setResupplyResult(purchaseData, false, 0,
                            20060, msg);
                }

                // 继续处理 后续的 Action
                realChain.proceed(purchaseData);
            }
        });
    }

    /**
     * Example: errorMsg "timeout" stores a status-2 result with message "[10001]timeout", while
     * netErrorCallback receives plain "timeout".
     */
    private void handleResupplyError(Context context, com.lanrato.riversdk.purchase.ActionChain iActionChain,
                                     StorePurchaseData storePurchaseData, String stepName,
                                     int stepErrorCode, String errorMsg, Map<String, Object> requstParams) {
        String errStr = TextUtils.isEmpty(errorMsg) ?
                ResourceUtils.getString(context, "r1_network_error")
                : errorMsg;
        String msg = "[10001]" + errStr;
        setResupplyResult(storePurchaseData, false, 2,
                20060, msg);
        netErrorCallback(context, iActionChain, stepName, stepErrorCode, errStr, requstParams);
    }

    private void setResupplyResult(StorePurchaseData exchangeResult, boolean isSuccess, int statusCode,
                                   int stepErrCode, String stepMsg) {
        setPurchaseResult(new PurchaseResult<>(statusCode, stepErrCode, stepMsg, isSuccess, exchangeResult));
    }
}
