/*
 * Encrypts form requests before they are sent. The form fields are gathered into a map and passed,
 * with the full URL, host, encoded path and method, to the NetEncryptService, and the map it
 * returns is sent as a new form body. Requests without a service, or whose body is not a non-empty
 * FormBody, proceed unchanged.
 */
package com.lanrato.riversdk.interceptor;

import com.lanrato.riversdk.encryption.NetEncryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {

    private final static String TAG = "EncryptInterceptor";

    private NetEncryptService encryptService;

    public EncryptInterceptor(NetEncryptService encryptService) {
        this.encryptService = encryptService;
    }

    private Map<String, String> toMap(final RequestBody requestBody) {
        Map<String, String> queryMap = new HashMap<>();
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) requestBody;
            for (int i = 0; i < formBody.size(); i++) {
                // A field name that appears twice keeps only its last value, since later puts
                // overwrite earlier ones.
                queryMap.put(formBody.name(i), formBody.value(i));
            }
        }
        return queryMap;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        //如果没有加解密服务，则跳过
        if (encryptService == null) {
            return chain.proceed(oldRequest);
        }

        HttpUrl url = oldRequest.url();
        String method = oldRequest.method();
        String baseUrl = url.toString();
        String apiClassPath = url.host();
        String apiMethodPath = url.encodedPath();
        Map<String, String> queryMap = toMap(oldRequest.body());
        if (queryMap.isEmpty()) {
            return chain.proceed(oldRequest);
        }

        Map<String, String> newParamsMap = encryptService.encrypt(baseUrl, apiClassPath, apiMethodPath, method, queryMap);
        // post() makes the rebuilt request a POST whatever its original method, with fields in the
        // returned map's iteration order.
        Request newRequest = oldRequest.newBuilder().post(toFormBody(newParamsMap)).build();
        return chain.proceed(newRequest);
    }

    private FormBody toFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key: params.keySet()) {
            String value = params.get(key);
            // A key mapped to null is still sent, as an empty value.
            if (value == null) {
                value = "";
            }
            builder.add(key, value);
        }
        return builder.build();
    }
}
