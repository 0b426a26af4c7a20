/*
 * Builds one configured OkHttpClient and hands it to request builders, downloads and tag-based
 * cancellation. Builder setters write to a static ClientConfig, and build passes that object to
 * the private constructor, which creates the client at once. Later setter calls change the shared
 * config but do not touch a client already built. The client combines a fixed connection pool,
 * timeouts in seconds, the download event listener factory, an optional cookie jar and DNS, caller
 * interceptors and a logging interceptor.
 */
package com.lanrato.riversdk.net;

import com.lanrato.riversdk.download.DownloadCallback;
import com.lanrato.riversdk.download.DownloadEventListenerFactory;
import com.lanrato.riversdk.net.okhttp.plus.body.ProgressBodyFactory;
import okhttp3.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.ClientConfig;
import com.lanrato.riversdk.request.GetRequestBuilder;
import com.lanrato.riversdk.request.MultipartRequestBuilder;
import com.lanrato.riversdk.request.PostRequestBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {

    private OkHttpClient client; // 全局配置的 OkHttpClient实例
    private ClientConfig settings;
    private static final long TIMEOUT_SECONDS = 60L;

    public static final class Builder {
        // shared by every Builder instance
        private static ClientConfig settings = new ClientConfig();

        public Builder setDebug(boolean isDebug) {
            settings.setDebug(isDebug);
            return this;
        }

        public Builder setCookie(boolean setCookie) {
            settings.setCookieEnabled(setCookie);
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            settings.setConnectTimeout(timeout);
            return this;
        }

        public Builder setReadTimeout(int timeout) {
            settings.setReadTimeout(timeout);
            return this;
        }

        public Builder setWriteTimeout(int timeout) {
            settings.setWriteTimeout(timeout);
            return this;
        }

        public Builder setDns(Dns dns){
            settings.setDns(dns);
            return this;
        }
        /**
         * The whole varargs array goes to the config; OkHttp runs application interceptors once
         * per call, before retries and redirects.
         */
        public Builder addOkHttpInterceptor(Interceptor... interceptors) {
            settings.setInterceptors(interceptors);
            return this;
        }

        /**
         * These are added before the logging interceptor that createClient adds, so they run ahead
         * of it on each network request.
         */
        public Builder addOkHttpNetInterceptor(Interceptor... netInterceptors) {
            settings.setNetInterceptors(netInterceptors);
            return this;
        }

        /**
         * Every build uses the same static config object, so two managers built one after another
         * share settings.
         */
        public HttpManager build() {
            return new HttpManager(settings);
        }
    }

    private OkHttpClient createClient() {
        // Keeps up to 5 idle connections for 60 seconds; the three timeouts from the config are
        // applied as seconds, so a value of 10 means ten seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(5, 60, TimeUnit.SECONDS))
            .connectTimeout(settings.getConnectTimeout(), TimeUnit.SECONDS)
            .readTimeout(settings.getReadTimeout(), TimeUnit.SECONDS)
            .writeTimeout(settings.getWriteTimeout(), TimeUnit.SECONDS)
            .eventListenerFactory(DownloadEventListenerFactory.FACTORY);

        // Without this, OkHttp keeps its default jar, which stores no cookies.
        if (settings.isCookieEnabled()) {
            builder.cookieJar(AppCookieJar.get());
        }

        if(settings.getDns() != null){
            builder.dns(settings.getDns());
        }

        Interceptor[] interceptors = settings.getInterceptors();
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        interceptors = settings.getNetInterceptors();
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Logs full bodies in debug mode and nothing otherwise; because it is added last, it sees
        // requests after all caller network interceptors have run.
        interceptor.setLevel(settings.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addNetworkInterceptor(interceptor);
        client = builder.build();

        return client;
    }

    public GetRequestBuilder createApi() {
        return new GetRequestBuilder<>(client);
    }

    public PostRequestBuilder createSecondApi() {
        return new PostRequestBuilder<>(client);
    }

    public MultipartRequestBuilder createThirdApi() {
        return new MultipartRequestBuilder<>(client);
    }

    private HttpManager(ClientConfig params) {
        this.settings = params;
        // This call must happen here, because getClient, the request builders and downloads all
        // read the client field that it sets.
        createClient();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Runs an asynchronous GET for url on the client that ProgressBodyFactory.withProgress returns
     * for the shared client and listener, with downloadListener receiving the callbacks; the
     * returned Call can be used to cancel.
     */
    public Call enqueueDownload(String url, final DownloadCallback downloadListener) {
        Request request = new Request.Builder()
            .url(url)
            .build();
        OkHttpClient okHttpClient = ProgressBodyFactory.withProgress(client, downloadListener);
        Call call = okHttpClient.newCall(request);
        call.enqueue(downloadListener); // downloadListener是Callback监听
        return call;
    }

    /**
     * Cancels queued and running calls whose request tag equals the given one; tag must be
     * non-null because equals is called on it, and calls without a tag never match.
     */
    public void cancelByTag(Object tag) {

        Dispatcher dispatcher = client.dispatcher();
        List<Call> queuedCalls = dispatcher.queuedCalls();
        if (queuedCalls.size() > 0) {
            for (Call call : queuedCalls) {
                Object calTag = call.request().tag();
                if (tag.equals(calTag)) {
                    call.cancel();
                }
            }
        }
        List<Call> runningCalls = dispatcher.runningCalls();
        if (runningCalls.size() > 0) {
            for (Call call : runningCalls) {
                Object calTag = call.request().tag();

                if (tag.equals(calTag)) {
                    call.cancel();
                }
            }
        }
    }

}
