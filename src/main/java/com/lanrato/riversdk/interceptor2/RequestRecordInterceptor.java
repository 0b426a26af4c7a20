/*
 * OkHttp interceptor that records in DnsManager, for each call that returns, the host, the IP
 * actually connected to, the full URL and whether the response was successful.
 */
package com.lanrato.riversdk.interceptor2;

import com.lanrato.riversdk.dns.DnsManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestRecordInterceptor implements Interceptor {
    private static final String TAG = "ReqRecordInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        HttpUrl url = request.url();
        String host = url.host();
        String origin = url.url().toString();

        String ip = "";
        // chain.connection() is null where no connection is bound, as in an application
        // interceptor; the exception is caught and ip stays empty.
        try {
            ip = chain.connection().route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recording follows proceed, so calls that throw are not recorded.
        Response response = chain.proceed(request);
        DnsManager.getInstance().recordIpConnectInfo(host, ip, origin, response.isSuccessful());
        return response;
    }
}
