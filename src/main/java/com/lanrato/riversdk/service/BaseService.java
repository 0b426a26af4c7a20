/*
 * Gives ApiService modules defaults: priority 0, work off the main thread, empty request bundles,
 * and a helper that pulls a service's section out of a merged response.
 */
package com.lanrato.riversdk.service;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口合并的通用方式基类
 */
public abstract class BaseService<T> implements ApiService<T> {

    /**
     * Returns a section only when result equals 1, for example {"result":1,"data":{"pay":{...}}}
     * with field "pay" gives the inner pay object. It returns null for null input, any other
     * result, or a missing child.
     */
    protected JSONObject getDataObject(String field, JSONObject data) {
        if (data == null) {
            return null;
        }
        try {
            int result = data.optInt("result");
            String msg = data.optString("msg");
            int code = data.optInt("code");
            if (result == 1) {
                JSONObject dataObject = data.optJSONObject("data");
                // A null or empty field returns the whole data object; if data itself is absent,
                // the exception is caught and null is returned.
                if (!TextUtils.isEmpty(field)) {
                    return dataObject.optJSONObject(field);
                } else {
                    return dataObject;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 请求参数,模式一
     * @return
     */
    public Bundle getParams() throws JSONException{
        // Both parameter methods return the shared empty Bundle unless a subclass overrides them.
        return Bundle.EMPTY;
    }

    /**
     * 合并接口添加的额外请求参数
     * @return
     */
    public Bundle getExtraParams(){
       return Bundle.EMPTY;
    }

    /**
     * services 运行优先级
     * @return
     */
    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isRunOnMainThread() {
        return false;
    }
}
