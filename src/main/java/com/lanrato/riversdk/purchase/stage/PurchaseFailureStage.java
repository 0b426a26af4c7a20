/*
 * Reports failed purchases to RiverDataMonitor and lets status 1 pass untouched. For any other
 * status it picks the error code and builds a detailed message that includes any "ext" value. It
 * maps the "purchaseStep" param to a stage name and id, then sends one extra map to both
 * trackPurchaseFailed overloads before passing the event on.
 */
package com.lanrato.riversdk.purchase.stage;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.event.ChainHandler;
import com.lanrato.riversdk.event.FlowEvent;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.purchase4.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks failed purchases through RiverDataMonitor.
 */
public class PurchaseFailureStage extends ChainHandler {

    public PurchaseFailureStage(Activity activity, ChainHandler chainHandler) {
        super(activity, chainHandler);
    }

    @Override
    protected int getResult(FlowEvent flowEvent) {
        FlowEvent.EventData callbackInfo = flowEvent.getData();
        int statusCode = callbackInfo.getStatusCode();
        if (statusCode == 1) {
            return super.getResult(flowEvent);
        }

        Map<String, String> params = callbackInfo.getParams();
        String errorCode = params.get("errorCode");
        String errorMsg = params.get("errorMsg");
        // status -1 with ext: a non-empty ext replaces the errorCode
        if (statusCode == -1 && params.containsKey("ext")) {
            String ext = params.remove("ext");
            if (!TextUtils.isEmpty(ext)) {
                errorCode = ext;
            }
        }
        // ext is removed from the shared params map by whichever branch reads it, so later stages
        // no longer see it.
        String detailedMsg = buildFailureMessage(statusCode, errorMsg, params);

        String purchaseStep = params.get("purchaseStep");
        String stageName = mapStepToStage(purchaseStep);

        // Every value put is a String, or null where the param is absent.
        Map extra = new HashMap<>();
        extra.put("statusCode", String.valueOf(statusCode));
        extra.put("errorCode", errorCode);
        extra.put("msg", detailedMsg);
        extra.put("sdkOrderId", params.get("sdkOrderId"));
        extra.put("sdkTransId", params.get("sdkTransId"));
        extra.put("coOrderId", params.get("coOrderId"));
        extra.put("stage", stageName);
        extra.put("stageId", String.valueOf(StageIdFinder.getInstance().getStageId("purchase", stageName)));

        // The same extra map is sent twice: once with the platform from PurchaseUtils and once
        // without.
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackInfo.getPurchaseInfo(), PurchaseUtils.getPurchasePlatform(), extra);
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackInfo.getPurchaseInfo(), extra);

        return super.getResult(flowEvent);
    }

    /**
     * Each in-app action is paired with its subscription or async counterpart; any unlisted step
     * yields "unknown".
     */
    private String mapStepToStage(String purchaseStep) {
        switch (purchaseStep) {
            case "InitAction":
            case "SubsInitAction":
                return "init_end";
            case "QueryAction":
            case "SubsQueryAction":
                return "query_product_end";
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                return "inapp_purchase_end";
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                return "get_orderid_end";
            case "DeliverAction":
            case "DeliverAsyncAction":
                return "deliver_end";
            case "ConsumeAction":
            case "ConsumeListAction":
                return "consume_end";
            case "AcknowledgeAction":
            case "SubsAckListAction":
                return "acknowledge_end";
            default:
                return "unknown";
        }
    }

    /**
     * Builds a detailed failure message. When ext is present, appends it to the original msg.
     *
     * @param statusCode       callback status code
     * @param originalMsg      original errorMsg from params
     * @param params           params map; ext key will be removed as fallback
     * @return final errorMsg
     */
    private String buildFailureMessage(int statusCode, String originalMsg, Map<String, String> params) {
        // For status -1 the ext was already used as the error code in getResult, so the message is
        // returned as is.
        if (statusCode == -1) {
            return originalMsg;
        }
        if (params.containsKey("ext")) {
            String ext = params.remove("ext");
            // Example: msg "pay failed" with ext "E42" gives "pay failed-E42"; an ext equal to msg
            // is not repeated.
            if (!TextUtils.isEmpty(ext) && !ext.equals(originalMsg)) {
                return originalMsg + "-" + ext;
            }
        }
        return originalMsg;
    }
}
