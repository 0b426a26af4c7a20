package com.lanrato.riversdk.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application interceptor of the SDK's shared OkHttp client. When the system property
 * "riversdk.server.url" names a server (for example http://127.0.0.1:8080), every request goes
 * there instead, with its path and query kept and its original host in the header
 * "X-Original-Host"; unset, requests pass unchanged.
 */
public class CommonInterceptor implements Interceptor {

    public static final String SERVER_URL_PROPERTY = "riversdk.server.url";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        HttpUrl server = serverUrl == null ? null : HttpUrl.parse(serverUrl);
        if (server == null) {
            return chain.proceed(request);
        }
        HttpUrl.Builder builder = request.url().newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .query(null);
        // The query is written again with each value fully escaped (OkHttp leaves "{" and "}"
        // raw, which a strict server refuses); its names and values stay as they were.
        HttpUrl original = request.url();
        for (int i = 0; i < original.querySize(); i++) {
            builder.addQueryParameter(original.queryParameterName(i), original.queryParameterValue(i));
        }
        HttpUrl url = builder.build();
        return chain.proceed(request.newBuilder()
                .url(url)
                .header("X-Original-Host", request.url().host())
                .build());
    }
}
