/*
 * Normalizes the status code, errorCode, errorMsg and msg of a purchase callback before the event
 * moves on. Success (1) is kept and sets the event type to 10000. The silent codes -1, 20070 and
 * 10003 collapse to status -1. Every other code goes to a store-specific UnitedHandler, cached
 * after first use; if that handler declines, params get the default "[10000]" wrapping and status
 * 0.
 */
package com.lanrato.riversdk.purchase.stage;

import android.content.Context;

import com.lanrato.riversdk.event.ChainHandler;
import com.lanrato.riversdk.event.FlowEvent;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.handler.DmmHandler;
import com.lanrato.riversdk.handler.FinalGoogleHandler;
import com.lanrato.riversdk.handler.GoogleHandler;
import com.lanrato.riversdk.handler.GoogleHandlerBase;
import com.lanrato.riversdk.handler.UnitedHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一购买回调的 statusCode、errorCode 与 msg
 */
public class UnitedStatusCodeStage extends ChainHandler {
    private final static String TAG = "UnitedStatusCodeStage";

    // 首次获取后缓存
    private UnitedHandler handler;

    public UnitedStatusCodeStage(Context context, ChainHandler chainHandler) {
        super(context, chainHandler);
    }

    @Override
    protected int getResult(FlowEvent flowEvent) {
        FlowEvent.EventData callbackData = flowEvent.getData();
        if (handleCallback(callbackData)){
            // 成功时更新事件的 code
            flowEvent.type = 10000;
        }

        return super.getResult(flowEvent);
    }

    public boolean handleCallback(FlowEvent.EventData data) {
        int originalCode = data.getStatusCode();
        Map<String, String> params = data.getParams();
        if (params == null) {  // Null Safety
            params = new HashMap<>(8);
        }
        // An empty msg is filled with a default text chosen by code and stored back into params
        // before any branch reads it.
        String originalMsg = this.normalizeMessage(originalCode, params);
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + originalMsg);

        if (1 == originalCode) {
            setCallbackStatus(1, params, data);
            return true;
        }

        // 1、无需提示的状态：统一回调 -1
        if (this.isSilentStatus(originalCode)) {
            // Traces: -1 gives errorCode "-1", errorMsg "[10000]" plus the r1_gp_user_canceled
            // text, and msg "[-1][10000]" plus that text. 20070 keeps its text, giving msg
            // "[20070][10000]msg". 10003 becomes errorCode "-1" with errorMsg "[10003]msg" and msg
            // "[-1][10003]msg".
            int innerCode = 10000;
            String content = originalMsg;
            if (-1 == originalCode) {
                // Whatever msg arrived is replaced with the cancel text.
                content = ResourceUtils.getString(this.context, "r1_gp_user_canceled");
            } else if (10003 == originalCode) {
                innerCode = originalCode;
                originalCode = -1;
            }
            String richMsg = "[" + innerCode + "]" + content;
            params.put("errorCode", String.valueOf(originalCode));
            params.put("errorMsg", richMsg);
            this.wrapErrorMsg(originalCode, richMsg, params);
            setCallbackStatus(-1, params, data);
            return false;
        }

        // 2、针对商店特殊处理
        params.put("errorCode", String.valueOf(originalCode));
        params.put("errorMsg", originalMsg);
        // The handler is chosen from the first event's platform and reused for all later events.
        UnitedHandler handler = getHandler2(data.getPlatform());
        boolean isHandled = handler.handle(data);
        // 3、商店未处理的场景做兜底处理
        if (!isHandled) {
            // 默认收敛：[10000]
            String richMsg = "[10000]" + originalMsg;
            params.put("errorMsg", richMsg);
            this.wrapErrorMsg(originalCode, richMsg, params);
            // Only this unhandled path sets status 0; a handled event keeps whatever status the
            // handler left.
            setCallbackStatus(0, params, data);
        }

        return false;
    }
    private String normalizeMessage(int originalCode, Map<String, String> params) {
        String originalMsg = params.get("msg");
        if (StringUtils.isEmpty(originalMsg)) {
            if (-1 == originalCode) {
                originalMsg = ResourceUtils.getString(this.context, "r1_gp_user_canceled");
            } else if (1 == originalCode) {
                originalMsg = "SUCCESS";
            } else {
                originalMsg = ResourceUtils.getString(this.context, "r1_gp_purchase_error");
            }

            params.put("msg", originalMsg);
        }
        return originalMsg;
    }

    // 获取 handler
    public UnitedHandler getHandler2(String platform){
        if (this.handler == null) {
            HandlerFactory factory = new HandlerFactory();
            this.handler = factory.getHandler(platform);
        }
        return this.handler;
    }

    private static class HandlerFactory {
        /**
         * Exact match on platform; null or unknown values get GoogleHandler.
         */
        public UnitedHandler getHandler(String platform){
            if ("oneStore".equals(platform)) {
                return new GoogleHandlerBase();
            } else if ("dmm".equals(platform)) {
                return new DmmHandler();
            } else if ("samsung".equals(platform)) {
                return new FinalGoogleHandler();
            } else {
                return new GoogleHandler();
            }
        }
    }

    /**
     * Prefixes the code in brackets, so content "[10000]x" with code 20070 yields msg
     * "[20070][10000]x".
     */
    private void wrapErrorMsg(int code, String content, Map<String, String> params) {
        String richMsg = "[" + code + "]" + content;
        params.put("msg", richMsg);
    }

    private void setCallbackStatus(int code, Map<String, String> params, FlowEvent.EventData data){
        data.setStatusCode(code);
        data.setParams(params);
    }
    /**
     * These three codes skip the store handler entirely.
     */
    private boolean isSilentStatus (int errorCode){
        return (-1 == errorCode) || (20070 == errorCode) || (10003 == errorCode);
    }

}
