/*
 * Stores, loads and clears the cached login as a JSON string in AppsCache, built with
 * AuthInfo.toJsonObject and parsed back with AuthInfo.fromJsonObject.
 */
package com.lanrato.riversdk.auth;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.login3.AppsCache;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoManager {
    private static final String TAG = "AuthInfoManager";

    //更新自动登录信息
    public static void updateCacheToken(Context context, AuthInfo authInfo) {
        LogHelper.d(TAG, "updateCacheToken uid:" + authInfo.getUid());
        // Any failure while building or saving is logged and not rethrown.
        try {
            JSONObject jsonObject = authInfo.toJsonObject();
            new AppsCache().setAuthLogin(context, jsonObject.toString());
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    /**
     * Returns null when nothing is cached or the stored text is not a valid AuthInfo object, so
     * callers must handle null.
     */
    public static AuthInfo loadCachedAuthToken(Context context){
        String strAuthToken = new AppsCache().getAuthLogin(context);
        if(StringUtils.isNotEmpty(strAuthToken)) {
            LogHelper.d(TAG, "loadCachedAuthToken current authToken exist!");

            try {
                return AuthInfo.fromJsonObject(new JSONObject(strAuthToken));
            } catch (JSONException e) {
                LogHelper.exception(TAG, e);
            }
        }

        return null;
    }

    public static void clearAuthInfo(Context context){
        LogHelper.d(TAG, "clearAuthInfo");
        new AppsCache().clearAuthLogin(context);
    }

}
