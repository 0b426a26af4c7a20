/*
 * A resupply task sends the purchase data held in a ResupplyInfo to the verification endpoint
 * chosen by PurchaseServer and returns the outcome as an ApiResult. Callers may add extra request
 * parameters and a callback before running createTask. createTask checks its inputs, counts the
 * attempt, builds the parameters and posts them, returning only once the response is in. Tasks are
 * identified by their tag alone through equals and hashCode, and needRetry stays true until
 * disableRetry is called.
 */
package com.lanrato.riversdk.resupply3;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.a0.ResupplyListener;
import com.lanrato.riversdk.purchase5.ApiResult;
import com.lanrato.riversdk.purchase5.ResupplyInfo;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.NetResponse;
import com.lanrato.riversdk.core.purchase.PurchaseServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ResupplyTask implements ResupplyTaskFactory{
    /**
     * Counts only the createTask calls that passed input checks, which are the actual request
     * attempts.
     */
    protected int resupplyTime = 0; // 补单次数
    protected String tag;
    protected Map<String, String> extraParams;
    protected ResupplyInfo resupplyInfo;
    protected ResupplyListener<JSONObject> resupplyCallback;
    protected boolean needRetry = true;

    public void putParam(String key, String value){
        extraParams.put(key, value);
    }

    public ResupplyTask(String tag, ResupplyInfo resupplyInfo) {
        this.tag = tag;
        this.resupplyInfo = resupplyInfo;
        this.extraParams = new HashMap<>();
    }

    public ResupplyListener<JSONObject> getResupplyCallback() {
        return resupplyCallback;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public int getResupplyTime() {
        return resupplyTime;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResupplyTask)){
            return super.equals(obj);
        }
        ResupplyTask target = (ResupplyTask) obj;
        // Two tasks match when their tag is non-empty and equal; every other field is ignored.
        return StringUtils.isNotEmpty(tag) && tag.equals(target.tag);
    }

    @Override
    public int hashCode() {
        // Hashes the tag only, matching equals. Objects exists from API 19, so older devices use
        // the tag's own hashCode.
        if (Build.VERSION.SDK_INT >= 19){
            return Objects.hash(tag);
        }else{
            return tag.hashCode();
        }
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    public void setResupplyCallback(ResupplyListener<JSONObject> resupplyCallback) {
        this.resupplyCallback = resupplyCallback;
    }

    public void disableRetry(){
        this.needRetry = false;
    }

    @Override
    public ApiResult createTask(PurchaseServer purchaseApi) {
        if (purchaseApi == null) {
            return new ApiResult(20060, "UNKNOWN ERROR");
        }
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null
            || resupplyInfo.getOrderInfo() == null) {
            return new ApiResult(20060, "Empty parameters");
        }
        // Counted after validation, so a call rejected with 20060 is not an attempt.
        resupplyTime++;

        Map<String, String> params = purchaseApi.buildVerifyParams(resupplyInfo.getOrderInfo(), resupplyInfo.getStorePurchaseData());
        if (extraParams != null && extraParams.size() > 0){
            // Extra parameters are merged last, so they replace any same-named value from
            // buildVerifyParams.
            params.putAll(extraParams);
        }
        // The target URL is looked up from the store purchase's platform through getChannelName.
        String targetUrl = purchaseApi.getChannelName(resupplyInfo.getStorePurchaseData().getPlatform());
        return sendRequest(targetUrl, params);
    }

    private ApiResult sendRequest(String targetUrl, Map<String, String> params) {
        ApiResult result;
        if (TextUtils.isEmpty(targetUrl) || params == null) {
            return new ApiResult(20060, "Empty parameters");
        }
        try {
            NetResponse netResponse = DoRequestUtil.getInstance().postSync(targetUrl, params);
            // Success returns code 1 with the body parsed as a JSON object. A failed response
            // returns 10001 with the body and message joined by a colon. An I/O error, or a body
            // that is not valid JSON, returns 10001 with the exception text.
            if (netResponse.getSuccess()) {
                String data = netResponse.getBody();
                result = new ApiResult(1, "SUCCESS");
                result.setData(new JSONObject(data));
            } else {
                result = new ApiResult(10001, netResponse.getBody() + ":" + netResponse.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = new ApiResult(10001, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            result = new ApiResult(10001, e.toString());
        }
        return result;
    }
}
