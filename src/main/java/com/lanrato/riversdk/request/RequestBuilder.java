/*
 * Holds the state of one HTTP call, namely the client, url, params, headers, tag and file pair,
 * all set through chained setters, while subclasses turn that state into a Request via
 * buildRequest. execute builds the request, calls onStart on a ResponseCallback and enqueues the
 * call asynchronously, whereas executeSync builds it and blocks for the Response. The helpers add
 * headers, form fields and query strings, and they turn null values into empty strings.
 */
package com.lanrato.riversdk.request;

import android.util.Pair;

import com.lanrato.riversdk.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <pre>
 *     desc   : 封装了一次请求的基类
 * </pre>
 */
public abstract class RequestBuilder<T> {
    /**
     * Every call is created from this client, and subclasses may derive a reconfigured copy from
     * it.
     */
    protected OkHttpClient client;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected String url;
    protected Object tag;
    protected Pair<String, File> file;

    /**
     * This constructor leaves client null, so client must be assigned before execute or
     * executeSync is used.
     */
    protected RequestBuilder() {
    }

    public Call execute(Callback resultCall) {
        Request request = buildRequest();

        // onStart runs on the calling thread before the call is enqueued, and other Callback types
        // get no start notice.
        if (resultCall instanceof ResponseCallback) {
            ResponseCallback responseCallback = (ResponseCallback)resultCall;
            responseCallback.onStart();
        }

        Call call = client.newCall(request);
        call.enqueue(resultCall);
        return call;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract Request buildRequest();

    public Response executeSync() throws IOException {
        Request request = buildRequest();
        Call call = client.newCall(request);
        // Blocks the current thread until the response arrives, so on Android it must not run on
        // the main thread.
        return call.execute();
    }

    public RequestBuilder(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later addParam calls write into that
     * map.
     */
    public RequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder addParam(String key,String value) {
        if (params == null){
            // A HashMap gives no insertion order, so query and form fields may come out in any
            // order.
            params = new HashMap<String,String>();
        }
        params.put(key,value);
        return this;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            // IdentityHashMap compares keys by reference. For example, two distinct String objects
            // both holding "Accept" stay as two entries and are sent as repeated headers, while
            // the same literal twice replaces the first value.
            headers = new IdentityHashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public RequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setFile(Pair<String, File> file) {
        this.file = file;
        return this;
    }

    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder builder1 = new Headers.Builder();
        // When there are no headers it returns before touching the builder, so any headers already
        // there are kept.
        if (headers == null || headers.isEmpty()) return;
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            if (value == null) {
                value = "";
            }
            builder1.add(key, value);
        }
        builder.headers(builder1.build());
    }

    protected void addFormParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) return;
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            builder.add(key, value);
        }
    }

    protected String buildUrlWithParams(String url, Map<String, String> params) {
       /* 将参数拼装在Url后面 */
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url + "?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    value = "";
                }
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(value);
                stringBuilder.append("&");
            }
        }

        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

}
