/*
 * Decrypts response bodies. After the request goes through, the body is read whole as a string and
 * passed, with the full URL, host, encoded path and method, to the NetDecryptService; the result
 * replaces the body as text/plain. Without a service the response passes through untouched.
 */
package com.lanrato.riversdk.interceptor;

import android.text.TextUtils;

import com.lanrato.riversdk.encryption.NetDecryptService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {

    private final static String TAG = "DecryptInterceptor";

    private NetDecryptService decryptService;

    public DecryptInterceptor(NetDecryptService decryptService) {
        this.decryptService = decryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Response oldResponse = chain.proceed(oldRequest);
        //如果没有加解密服务，则跳过
        if (decryptService == null) {
            return oldResponse;
        }

        HttpUrl url = oldRequest.url();
        String method = oldRequest.method();
        String baseUrl = url.toString();
        String apiClassPath = url.host();
        String apiMethodPath = url.encodedPath();
        // string() reads and closes the body, so both later branches return a rebuilt response
        // rather than the original body.
        String resultStr = oldResponse.body().string();
        if (TextUtils.isEmpty(resultStr)) {
            // An empty body skips decryption but is rebuilt with its original content type.
            return oldResponse.newBuilder().body(ResponseBody.create(oldResponse.body().contentType(), resultStr)).build();
        }

        String retData = decryptService.decrypt(baseUrl, apiClassPath, apiMethodPath, method, resultStr);
        ResponseBody responseBody = ResponseBody.create(MediaType.get("text/plain"), retData);

        return oldResponse.newBuilder().body(responseBody).build();
    }

}
