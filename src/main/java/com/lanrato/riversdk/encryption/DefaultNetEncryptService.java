/*
 * Turns the parameter map of an encrypted POST request into a signed, encrypted wrapper. encrypt
 * signs the original parameters and adds the signature as paramSign. It then serializes the
 * non-ignored parameters to JSON, encrypts and encodes that JSON, and stores it under params in a
 * new map with the package name, game ID and API secret version. Requests that RequestFilter does
 * not select, or that have no parameters, pass through untouched.
 */
package com.lanrato.riversdk.encryption;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.crypto.CipherUtil;
import com.lanrato.riversdk.processor.CallbackProcessor;
import com.lanrato.riversdk.request3.RequestFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNetEncryptService implements NetEncryptService{
    private static final String TAG = "DefNetEncryptService";

    @Override
    public Map<String, String> encrypt(String url, String host, String path, String method, Map<String, String> params) {
        if (params == null || params.size() == 0) {
            // 加密数据不能为空
            return params;
        }
        if (!RequestFilter.isEncryptRequest(url, method)) {
            // 无需加密的请求
            return params;
        }
        // 复制老的参数表作为baseMap
        HashMap<String, String> baseMap = new HashMap<>(params);
        // 构建新加密参数表singMap
        Map<String, String> singMap = buildCommonParams();
        // 把签名内容放入params
        String paramSign = buildSignature(baseMap);
        // baseMap was copied before this put, so the signature and the processor see only the
        // caller's original parameters; the caller's own map does gain paramSign.
        params.put("paramSign", paramSign);
        // 加密params
        String params2 = encryptParams(params);
        // When encryption fails, encryptParams returns an empty string, and the plain params, now
        // including paramSign, are returned instead of the wrapper.
        if (TextUtils.isEmpty(params2)) {
            return params;
        }
        // 把加密内容放入singMap
        singMap.put("params", params2);
        // A processor receives both the original parameters and the outgoing wrapper map.
        CallbackProcessor processor = RequestFilter.getProcessor(url, path);
        if (processor != null) {
            processor.process(baseMap, singMap);
        }
        // 返回新的参数表singMap
        return singMap;
    }

    /**
     * Sorts keys ascending via TreeMap, skips ignored ones and joins key=URL-encoded-value pairs
     * with &. For example, a=1 and b="x y" give a=1&b=x+y, which is then followed by the secret
     * key and hashed with EncryptUtils.encrypt.
     */
    protected String buildSignature(Map<String, String> params) {
        TreeMap<String, String> orderedMap = new TreeMap<>(params);
        Iterator<String> keys = orderedMap.keySet().iterator();

        StringBuilder builder = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            if (RequestFilter.isIgnoredParam(key)) {
                continue;
            }
            String value = orderedMap.get(key);
            builder.append(key).append("=");
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
            builder.append("&");
        }
        // Drops the trailing ampersand; the secret key is then appended directly, with no
        // separator.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(RequestFilter.getSecretKey());
        String ok = builder.toString();
        String sign = EncryptUtils.encrypt(ok);
        return sign;
    }

    /**
     * Wrapper map sent in place of the original parameters; apiSecretVersion is fixed at 2.0.
     */
    protected Map<String, String> buildCommonParams() {
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("packageName", SDKInformation.getInstance().getPackageName());
        commonParams.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        commonParams.put("apiSecretVersion", "2.0");
        return commonParams;
    }

    /**
     * Keys RequestFilter ignores, including null or empty keys, are left out of the JSON and so
     * never reach the encrypted payload.
     */
    private JSONObject toJsonObject(Map<String, String> paramsMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> keys = paramsMap.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            if (RequestFilter.isIgnoredParam(key)) {
                continue;
            }
            String value = paramsMap.get(key);
            jsonObject.put(key, value);
        }
        return jsonObject;
    }

    /**
     * 首先将参数表转换为json，然后用AES进行加密，最后再用base64编码，最终形成加密串
     * @param paramsMap 需要加密的参数表
     * @return 加密串，失败时返回空串
     */
    protected String encryptParams(Map<String, String> paramsMap) {
        try {
            JSONObject jsonObj = toJsonObject(paramsMap);
            LogHelper.e(TAG, "encrypt jsonParams:" + jsonObj.toString());

            byte[] aesEncBytes = CipherUtil.encrypt(jsonObj.toString().getBytes("UTF-8"), RequestFilter.getAesKey());
            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(aesEncBytes, "UTF-8"));

            byte[] encoded = CipherUtil.encode(aesEncBytes);
            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(encoded, "UTF-8"));

           return new String(encoded, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
