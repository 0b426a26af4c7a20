/*
 * Builds an OkHttp GET request from the base class's url, params and tag, and appends the params
 * to the url as a query string. The base class's execute and executeSync call buildRequest and
 * then send the result.
 */
package com.lanrato.riversdk.request;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * <pre>
 *     desc   : 单个GET请求的封装
 * </pre>
 */
public class GetRequestBuilder <T> extends RequestBuilder<T> {

    public static final String TAG = "GetRequestBuilder";

    public GetRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    protected Request buildRequest() {
        // A null or empty url is rejected before any query string is appended.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }

        if (params != null && params.size() > 0) {
            url = buildUrlWithParams(url, this.params);
        }

        Request.Builder builder = new Request.Builder().url(url);
        if (null != tag) {
            builder.tag(tag);
        }
        return builder.build();
    }
}
