/*
 * Decides for each WebView request whether to answer it locally and, on a miss, queues a download
 * so a later load can be served from disk. A request must pass showIntercept first. URLs on the
 * HTML list are then served from a cached .html file, and other cacheable resources are tried in
 * the assets index and then in the disk cache. The constructor must run before any interception,
 * because it creates the cache folder, points the shared FileUrlCache at it and builds the asset
 * index.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.FileUrlCache;
import com.lanrato.riversdk.core.webveiew.utils.CacheFileUtils;
import com.lanrato.riversdk.common.utils.DebugLogger;
import com.lanrato.riversdk.core.webveiew.utils.UrlUtils;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * web缓存、拦截相关配置
 */

public abstract class WebViewCacheInterceptor implements CacheInterceptor {
    public static final String TAG = WebViewCacheInterceptor.class.getSimpleName();
    protected UrlFilter mWebResourceInterceptor;
    /**
     * Set by closeIntercept; while it is true, showIntercept rejects every URL.
     */
    protected boolean mCloseIntercept;
    /**
     * html 在线缓存列表
     */
    private List<String> mHtmList = new ArrayList<>();
    protected String mCachePath;
    protected CacheExtensionConfig mCacheExtensionConfig;
    protected String mAssetsDir; // 静态资源assets 目录
    protected Context mContext;


    /**
     * @param config config
     */
    public WebViewCacheInterceptor(InterceptorBuilder config) {
        // FileUrlCache is a singleton whose root path is set from this value, so the most recently
        // constructed interceptor decides where every lookup and download goes.
        mCachePath = config.cachePath; //缓存路径
        mWebResourceInterceptor = config.webResourceInterceptor;
        mCacheExtensionConfig = config.cacheExtensionConfig;
        mAssetsDir = config.assetDir;
        mContext = config.context;
        //1 创建缓存目录
        File file = new File(mCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 2、配置缓存设置
        FileUrlCache.getInstance().setRootPath(mCachePath);

        // 3 load assets 静态资源，仅在初始化时扫描
        if (isEnableAssets()) {
            // AssetResourceLoader is shared too, and attach clears earlier patterns, so a second
            // interceptor replaces the index built by the first. An empty assetDir still counts as
            // enabled and scans the assets root.
            AssetResourceLoader.getInstance().
                    attach(mContext).
                    loadAssetDir(mAssetsDir);
        }
    }


    private void downloadHtml(String url) {
        LogHelper.i(TAG, "fallback downloadHtml url=" + url);
        CacheEntry entry = new CacheEntry(url);
        String filePath = FileUrlCache.getInstance().getRootPath();
        // Same name as the lookup in interceptRequest and the one enqueueAll builds, so the
        // downloaded file is found on the next request.
        String fileName = EncryptUtils.encrypt(url) + ".html";
        entry.setHtml(true);
        entry.setFilePath(filePath);
        entry.setFileName(fileName);
        DownloadQueue.getInstance().enqueue(mContext, entry);
    }

    /**
     * 下载 资源
     *
     * @param url url
     */
    private void downloadResource(String url) {
        LogHelper.i(TAG, "fallback downloadResource url=" + url);
        CacheEntry entry = new CacheEntry(url);
        String filePath = FileUrlCache.getInstance().getRootPath();
        // Like enqueueAll, names the file after the last path segment and keeps any query.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        entry.setFilePath(filePath);
        entry.setFileName(fileName);
        DownloadQueue.getInstance().enqueue(mContext, entry);
    }


    /**
     * 判断assets 资源是否可用
     */
    private boolean isEnableAssets() {
        // Only null disables the asset lookup.
        return mAssetsDir != null;
    }

    private boolean isTargetHtml(String url) {
        int index = url.indexOf("?");
        String path = "";
        if (index >= 0) {
            path = url.substring(0, index);
        }
        if (!TextUtils.isEmpty(path) && mHtmList.contains(path)) {
            return true;
        }
        return false;
    }

    @Override
    public void closeIntercept() {
        mCloseIntercept = true;
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    @Override
    public void setHtmlList(List<String> htmlList) {
        // The reference is replaced, so later changes to the caller's list affect matching.
        this.mHtmList = htmlList;
    }

    @Override
    public boolean showIntercept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // startsWith("http") admits both http and https.
        if (!url.startsWith("http")) { // http 判断
            return false;
        }
        if (mCloseIntercept) {
            return false;
        }
        // A configured filter can veto a URL before the HTML list or the extension rules are
        // consulted.
        if (mWebResourceInterceptor != null && !mWebResourceInterceptor.accept(url)) {
            return false;
        }
        // A listed HTML page is accepted even when its extension is not cacheable.
        if (isTargetHtml(url)) {
            return true;
        }
        String ext = UrlUtils.getExtension(url); //静态资源后缀判断
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        // Exclusion is checked before cacheability, so an extension in both sets is rejected.
        if (mCacheExtensionConfig.isExcluded(ext)) {
            return false;
        }
        if (!mCacheExtensionConfig.isCacheable(ext)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean showPreload(String url) {
        // Only the extension rule applies here; the http, filter and closed checks of
        // showIntercept are skipped, so preloading continues after closeIntercept.
        String ext = UrlUtils.getExtension(url);
        if (!mCacheExtensionConfig.isCacheable(ext)) {
            return false;
        }
        return true;
    }

    @Override
    public WebResourceResponse interceptRequest(final String url) {
        long startTime = System.currentTimeMillis();
        //1 判断是否拦截
        if (!showIntercept(url)) {
            DebugLogger.log("no interceptRequest url=" + url);
            return null;
        }

        //2 动态html web缓存
        if (isTargetHtml(url)) {
            DebugLogger.log("intercept html url=" + url);
            // isTargetHtml succeeds only when a ? is present, so indexOf is non-negative here;
            // dropping the query makes every variant of the page share one cached file.
            String htmlUrl = url.substring(0, url.indexOf("?"));
            String fileName = EncryptUtils.encrypt(htmlUrl) + ".html";

            CacheEntry cacheEntry = new CacheEntry(htmlUrl);
            cacheEntry.setFileName(fileName);
            cacheEntry.setFilePath(FileUrlCache.getInstance().getRootPath());

            InputStream inputStream = CacheFileUtils.openStream(cacheEntry);
            if (inputStream != null) {
                DebugLogger.log("interceptRequest by SD Cache，url=" + url);
                // Cached HTML is always served as text/html in UTF-8.
                return new WebResourceResponse("text/html", "utf-8", inputStream);
            } else {
                DebugLogger.log("interceptRequest by net，url=" + url);
                downloadHtml(htmlUrl);
                // Null lets the WebView load the page from the network while the copy downloads in
                // the background.
                return null;
            }
        }

        // This is the MIME type given to the asset and disk responses below; their encoding is
        // passed as an empty string.
        String ext = UrlUtils.getMimeType(url);
        //3 尝试从assets加载
        if (isEnableAssets()) {
            // Assets are checked before the disk cache, so a bundled file wins even if a
            // downloaded copy exists.
            InputStream inputStream = AssetResourceLoader.getInstance().openForUrl(url);
            if (inputStream != null) {
                DebugLogger.log("interceptRequest by Assets，url=" + url);
                return new WebResourceResponse(ext, "", inputStream);
            }
        }

        // 4 尝试从 sdcard 加载

        CacheEntry entry = ResourceCacheManager.getInstance().getCacheEntry(mContext, url);

        InputStream inputStream = CacheFileUtils.openStream(entry);
        if (inputStream != null) {
            DebugLogger.log("interceptRequest by SD Cache，url=" + url);
            return new WebResourceResponse(ext, "", inputStream);
        } else { //及时更新  静态资源缓存，则及时下载静态资源
            DebugLogger.log("interceptRequest by net，url=" + url);
            // A resource missing from every local source is queued again on each miss until a
            // cached copy exists.
            downloadResource(url);
            return null;
        }
    }

    public static class InterceptorBuilder {
        private UrlFilter webResourceInterceptor;
        private String cachePath;
        private boolean debuggable = true;
        private String assetDir;
        private Context context;
        private CacheExtensionConfig cacheExtensionConfig;

        /**
         * 前端静态资源优先检查是否在assets目录
         *
         * @param assetDir 前端静态资源目录
         * @return InterceptorBuilder
         */
        public InterceptorBuilder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        /**
         * 设置web拦截器
         *
         * @param webResourceInterceptor webResourceInterceptor
         * @return InterceptorBuilder
         */
        public InterceptorBuilder setWebResourceInterceptor(UrlFilter webResourceInterceptor) {
            this.webResourceInterceptor = webResourceInterceptor;
            return this;
        }

        /**
         * 设置缓存路径
         *
         * @param cachePath cachePath
         * @return InterceptorBuilder
         */
        public InterceptorBuilder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }



        /**
         * 是否debug
         * @param debuggable debuggable
         * @return InterceptorBuilder
         */
        public InterceptorBuilder setDebug(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }
        /**
         * 设置缓存过滤器
         *
         * @param cacheExtensionConfig cacheExtensionConfig
         * @return InterceptorBuilder
         */
        public InterceptorBuilder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        /**
         * 构造函数
         *
         * @param context context
         */
        public InterceptorBuilder(Context context) {
            this.context = context;
            // This default gives showIntercept and showPreload a config to consult even if
            // setCacheExtensionConfig is never called.
            this.cacheExtensionConfig = new CacheExtensionConfig();
        }
    }
}
