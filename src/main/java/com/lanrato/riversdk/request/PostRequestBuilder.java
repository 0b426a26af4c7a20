/*
 * Builds an OkHttp POST request whose body is a URL-encoded form of the base class's params, with
 * the base class's headers and optional tag.
 */
package com.lanrato.riversdk.request;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequestBuilder<T> extends RequestBuilder<T> {

    public PostRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (null != tag) {
            builder.tag(tag);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        // With no params the form body is empty, but the request is still sent as a POST.
        addFormParams(formBuilder, params);
        // addHeaders replaces every header already on the builder in one call.
        addHeaders(builder, headers);
        RequestBody requestBody = formBuilder.build();
        builder.post(requestBody);
        Request request = builder.build();
        return request;
    }
}
