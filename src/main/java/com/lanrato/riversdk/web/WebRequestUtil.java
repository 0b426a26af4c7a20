/*
 * Requests the server's current timestamp over a signed POST. buildRequestEntity fills a
 * RequestEntity from the bundle and adds timestamp, login account, game code and game ID, then
 * signs every entry with generateSign. requestServerTimestamp posts it and maps the JSON reply
 * onto the ResultCallback2, using parseJsonData to check the result field.
 */
package com.lanrato.riversdk.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class WebRequestUtil {
	public static final String TAG = "WebRequestUtil";

    public void requestServerTimestamp(Activity context, String url, final String secret, Bundle bundle,
            final ResultCallback2<Long> callback)  {
         
         final RequestEntity entity = buildRequestEntity(secret, bundle);
         
         DoRequestUtil.getInstance().postWithProgress(context, url, entity, true,new ResultCallback4<JSONObject>() {
             @Override
             public void callbackError(String message) {
            	 LogHelper.e(TAG, "requestServerTimestamp callbackError msg="+message);
                 // Transport errors go to onError with code 10001, separate from the onFailure
                 // path used for server-side rejections.
                 callback.onError(10001, message);
             }

             @Override
             public void callbackSuccess(JSONObject paramObject) {
            	 LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result="+StringUtils.toJsonString(paramObject));
                 // parseJsonData has already called onFailure when result is not 1. If result is 1
                 // but data is absent, no callback fires; a missing timestamp field yields 0.
                 boolean success = parseJsonData(paramObject, callback);
                 JSONObject jsonObj = paramObject.optJSONObject("data");
                 if (success && jsonObj != null) {
                     long timestamp = jsonObj.optLong("timestamp");
                     long currentTime = System.currentTimeMillis() / 1000;
                     callback.onSuccess(1, timestamp);
                 }
             }
         });
    }
    
    /**
     * Concatenates sorted key=value pairs with no separator and no URL encoding, then appends the
     * secret and hashes; for example, gameId=7 and a=x give a=xgameId=7 followed by the secret.
     */
    protected String generateSign(HashMap<String, String> args, String secretKey) {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>(args);
        Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();

        StringBuilder baseString = new StringBuilder();

        while (iterator.hasNext()) {
            Map.Entry<String, String> params = iterator.next();
            String key = params.getKey();
            String value = params.getValue();
            baseString.append(key).append("=").append(value.toString());
        }
        baseString.append(secretKey);
        return EncryptUtils.encrypt(baseString.toString());
    }
    
    /**
     * Success means result equals 1. A null object returns false without touching the callback,
     * while any other result reports msg through onFailure with code 0.
     */
    protected boolean parseJsonData(JSONObject jsonObj,ResultCallback2 callback) {
        if(jsonObj == null) {
            return false;
        }
        if(1 == jsonObj.optInt("result")) {
            return true;
        } else {
            String message = jsonObj.optString("msg");
            LogHelper.w(TAG, "paraseJsonData message="+message);
            if (callback != null) {
                callback.onFailure(0,message);
            }
            return false;
        }
    }
    
    protected RequestEntity buildRequestEntity(String secret, Bundle bundle) {
        RequestEntity entity = RequestEntity.obtain(bundle);
        // Seconds since the epoch, shifted by the bundle's difference value (0 when absent); for
        // example, 1000 seconds with difference -5 sends 995.
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        entity.put("loginAccount", UserInfoStore.getInstance().getLoginAccount());
        entity.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        entity.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        //生成签名
        String sign = generateSign(entity, secret);
        // The sign is computed over all entries, including those copied from the bundle, before
        // sign itself is added, so it is not part of its own input.
        entity.put("sign", sign);
        
        return entity;
    }

}
