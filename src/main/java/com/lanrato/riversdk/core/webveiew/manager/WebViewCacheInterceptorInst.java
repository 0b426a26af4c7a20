/*
 * Process-wide wrapper that forwards each CacheInterceptor call to the interceptor given to init;
 * calling init again replaces it. While none is set, each call falls back to a default: false for
 * the two checks, a null response, nothing done for the list and close calls, and a failure for
 * the resource list.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

/**
 * The one web cache interceptor of the process. Until init is given one, nothing is intercepted
 * or preloaded.
 */
public class WebViewCacheInterceptorInst implements CacheInterceptor {

    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();

    private CacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(CacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean showIntercept(String url) {
        return interceptor != null && interceptor.showIntercept(url);
    }

    @Override
    public boolean showPreload(String url) {
        return interceptor != null && interceptor.showPreload(url);
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // A null response here means nothing is served from cache for this request.
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }

    @Override
    public void setHtmlList(List<String> htmlList) {
        if (interceptor != null) {
            interceptor.setHtmlList(htmlList);
        }
    }

    @Override
    public void closeIntercept() {
        if (interceptor != null) {
            interceptor.closeIntercept();
        }
    }

    @Override
    public void getStaticResourceList(ResultCallback2<CacheEntryData> callback) {
        if (interceptor == null) {
            // The callback always hears back, here with code 0 and a message, so it must not be
            // null.
            callback.onFailure(0, "web cache interceptor not initialised");
            return;
        }
        interceptor.getStaticResourceList(callback);
    }
}
