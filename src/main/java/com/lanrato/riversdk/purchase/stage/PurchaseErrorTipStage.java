/*
 * Shows an error dialog for a purchase callback as one stage of a ChainHandler chain, then passes
 * the event on. processErrorTip first rewrites the params "msg" entry from the two bracketed codes
 * it carries. It then hands the dialog parameters and params to a platform-specific
 * ErrorProcessor, which is created once and cached. It copies the final "msg" into the dialog
 * content, shows the dialog unless hidden, and writes the status code and params back to the event
 * data.
 */
package com.lanrato.riversdk.purchase.stage;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.event.ChainHandler;
import com.lanrato.riversdk.event.FlowEvent;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.PurchaseUtils;
import com.lanrato.riversdk.purchase.error.DmmErrorProcessor;
import com.lanrato.riversdk.purchase.error.ErrorProcessor;
import com.lanrato.riversdk.purchase.error.GoogleErrorProcessor;
import com.lanrato.riversdk.purchase.error.GpErrorProcessor;
import com.lanrato.riversdk.purchase.error.NoOpErrorProcessor;

import java.util.List;
import java.util.Map;

/**
 * 展示错误弹窗
 *
 */
public class PurchaseErrorTipStage extends ChainHandler {

    private static final String TAG = "OptimizeMsgStage";

    // 首次获取后缓存
    private ErrorProcessor processor;
    private int dialogThemeColor;
    /**
     * When true, only the dialog is skipped; the msg rewrite and the write-back to the event data
     * still happen.
     */
    private boolean hideErrorDialog = false;

    public PurchaseErrorTipStage(Activity activity, int themeColor, boolean hideErrorDialog, ChainHandler chainHandler) {
        super(activity, chainHandler);
        this.dialogThemeColor = themeColor;
        this.hideErrorDialog = hideErrorDialog;
    }

    @Override
    protected int getResult(FlowEvent flowEvent) {
        // 展示错误弹窗
        processErrorTip(flowEvent);
        return super.getResult(flowEvent);
    }

    private void processErrorTip(FlowEvent flowEvent) {
        PurchaseErrorTipDialog.DialogParams2 dialogParams = new PurchaseErrorTipDialog.DialogParams2();
        dialogParams.themeColor = this.dialogThemeColor;
        dialogParams.type = PurchaseErrorTipDialog.Type.GENGERAL;

        FlowEvent.EventData callbackInfo = flowEvent.getData();
        int statusCode = callbackInfo.getStatusCode();
        Map<String, String> params = callbackInfo.getParams();
        String errorMessage = params.get("msg");
        LogHelper.w(TAG, "onProcess originalCode:" + statusCode + " originalMsg:" + errorMessage);

        // 重写 dialogParams 和 params
        rewriteErrorMessage(dialogParams, params);
        // 检查错误信息并更新
        ErrorProcessor errorProcessor = getProcessor(this.context.getApplicationContext(), callbackInfo.getPlatform());
        // Runs after rewriteErrorMessage, so the processor sees the rewritten msg and may change
        // it or the dialog fields further.
        errorProcessor.process(dialogParams, statusCode, params);
        // Content is read only here, so the dialog shows msg after both the rewrite and the
        // processor have run.
        dialogParams.content = params.get("msg");

        // 展示 dialog
        showErrorDialog(dialogParams);
        setCallbackParams(statusCode, params, callbackInfo);
    }

    /**
     * Part 0 of msg becomes innerCode and part 1 becomes originCode. For parts "20070" and
     * "10000", isTipStatus rejects 20070, so msg is kept and only the title changes to
     * r1_purchase_tips. For parts "5" and "10003", msg becomes "[5][10000]" plus the
     * r1_gp_user_canceled text, and errorMsg becomes "[10000]" plus that text.
     */
    private void rewriteErrorMessage(PurchaseErrorTipDialog.DialogParams2 dialogParams, Map<String, String> params) {
        String errorMessage = params.get("msg");
        List<String> errorCodes = PurchaseUtils.parseBracketedParts(errorMessage);
        // A null result from parseBracketedParts leaves params and the dialog untouched.
        if (errorCodes == null) return;
        String msgOriginalCode = errorCodes.get(0);
        String msgInnerCode = errorCodes.get(1);
        try {
            int originCode = Integer.parseInt(msgInnerCode);
            int innerCode = Integer.parseInt(msgOriginalCode);
            String richMsg = null;
            // The first match wins, and the originCode checks come before the innerCode 20080
            // case, so originCode 10001 with innerCode 20080 gets the network text.
            if (originCode == 10001) {
                richMsg = ResourceUtils.getString(this.context, "r1_network_error");
            } else if (originCode == 10000 && isTipStatus(innerCode)) {
                richMsg = ResourceUtils.getString(this.context, "r1_gp_purchase_error");
            } else if (10003 == originCode) {
                richMsg = ResourceUtils.getString(this.context, "r1_gp_user_canceled");
                params.put("errorMsg", "[10000]" + richMsg);
                originCode = 10000;
            } else if (20080 == innerCode) {
                richMsg = ResourceUtils.getString(this.context, "r1_sdk_ingame_resupply_tips");
                params.put("errorMsg", "[10000]" + richMsg);
                originCode = 10000;
            }
            if (StringUtils.isNotEmpty(richMsg)) {
                params.put("msg", "[" + innerCode + "][" + originCode + "]" + richMsg);
            }
            if (innerCode == 20070) {
                dialogParams.title = ResourceUtils.getString(this.context, "r1_purchase_tips");
            }
        } catch (Exception e) {
            // A non-numeric code throws from parseInt before anything is put, so params and the
            // dialog stay unchanged.
            e.printStackTrace();
        }
    }

    // 获取 errorProcessor
    public ErrorProcessor getProcessor(Context context, String platform) {
        // The processor is created on the first call only; later calls return it even if another
        // platform is passed.
        if (this.processor == null) {
            ProcessorFactory factory = new ProcessorFactory();
            this.processor = factory.getProcesser(context, platform);
        }
        return this.processor;
    }

    private boolean isTipStatus(int errorCode) {
        // True for any code except 20070, -1 and 20080; it is used only with originCode 10000 to
        // pick the generic purchase-error text.
        return (errorCode != 20070) && (errorCode != -1) && (errorCode != 20080);
    }

    private static class ProcessorFactory {
        /**
         * The platform match is exact and case-sensitive; null or any other value falls through to
         * GoogleErrorProcessor.
         */
        public ErrorProcessor getProcesser(Context context, String platform) {
            if ("oneStore".equals(platform)) {
                return new NoOpErrorProcessor(context);
            } else if ("dmm".equals(platform)) {
                return new DmmErrorProcessor(context);
            } else if ("samsung".equals(platform)) {
                return new GpErrorProcessor(context);
            } else {
                return new GoogleErrorProcessor(context);
            }
        }
    }

    /**
     * show error dialog
     */
    private void showErrorDialog(PurchaseErrorTipDialog.DialogParams2 dialogParams) {
        if (this.hideErrorDialog) {
            return;
        }

        // Prefers the stage's own context when it is an Activity. Otherwise, or when that activity
        // fails ActivityUtils.isAlive, it falls back to RiverSDKApplicationProxy's current
        // activity.
        Activity activity = context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
        if (!ActivityUtils.isAlive(activity)) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        PurchaseErrorTipDialog.showDialog(activity, dialogParams);
    }

    private void setCallbackParams(int code, Map<String, String> params, FlowEvent.EventData callbackInfo) {
        callbackInfo.setStatusCode(code);
        callbackInfo.setParams(params);
    }
}
