/*
 * Carries one step of a flow through the ChainHandler chain: the type field steers routing, and
 * EventData holds the payload plus the callback that receives the outcome. The constructor does
 * not set type, so it starts at 0. That value matches neither EVENT_RESULT nor EVENT_FORWARD, so a
 * handler decides through getResult.
 */
package com.lanrato.riversdk.event;

import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public class FlowEvent {
    public static final int EVENT_RESULT = 10000;
    public static final int EVENT_FORWARD = 10001;

    //事件类型，决定处理者如何处理该事件
    public int type;
    private EventData data;

    public FlowEvent(EventData data){
        this.data = data;
    }

    public EventData getData() {
        return data;
    }

    public void setData(EventData data) {
        this.data = data;
    }

    /**
     * ChainHandler passes only statusCode and params to the callback, leaving platform and
     * purchaseInfo for handlers to read. purchaseInfo can only be set through its setter, since
     * neither constructor takes it.
     */
    public static class EventData {
        private Map<String ,String> params;
        private int statusCode;
        private String platform;
        private PurchaseInfo purchaseInfo;
        private ResultCallback3 callback;

        public EventData(){}

        public EventData(String platform,int statusCode,Map<String ,String> params,ResultCallback3 callback){
            this.platform = platform;
            this.statusCode = statusCode;
            this.params = params;
            this.callback = callback;
        }

        public ResultCallback3 getCallback() {
            return callback;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getPlatform() {
            return platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setCallback(ResultCallback3 callback) {
            this.callback = callback;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }
}
