/*
 * Contract for deciding which web requests are answered from local assets or the disk cache,
 * producing those answers, and controlling the HTML list and the intercept switch.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

/**
 * 缓存、拦截器
 */
public interface CacheInterceptor {
    //是否拦截
    boolean showIntercept(String url);

    //预加载资源规则
    boolean showPreload(String url);

    WebResourceResponse interceptRequest(WebResourceRequest request);

    /**
     * A null result leaves the request to the WebView's normal network load.
     */
    WebResourceResponse interceptRequest(String url);

    // 构建htm列表
    void setHtmlList(List<String> htmlList);

    // 关闭缓存、拦截
    void closeIntercept();

    //获取静态资源列表
    void getStaticResourceList(ResultCallback2<CacheEntryData> callback);

}
