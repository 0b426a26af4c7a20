/*
 * Holds okhttp client settings: application and network interceptors, debug and cookie switches,
 * connect, read and write timeouts, and a custom DNS resolver. Each value is a plain field with a
 * getter and setter and no validation, so zero or negative timeouts are stored as given.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import okhttp3.Dns;
import okhttp3.Interceptor;

public class ClientConfig {
    //默认连接、读、写超时时间
    public static final int DEFAULT_CONNECT_TIMEOUT = 10;
    /**
     * These defaults are only the starting values of the timeout fields; each setter replaces them
     * for one instance.
     */
    public static final int DEFAULT_READ_TIMEOUT = 10;
    public static final int DEFAULT_WRITE_TIMEOUT = 10;

    //自定义拦截器
    private Interceptor[] interceptors;
    //自定义网络拦截器
    private Interceptor[] netInterceptors;
    //是否开启调试
    private boolean debug = false;
    //是否设置cookie
    private boolean cookieEnabled = false;
    //连接超时时间
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    //读取超时时间
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    //写入超时时间
    private int writeTimeout = DEFAULT_WRITE_TIMEOUT;
    //自定义 DNS
    private Dns dns;

    /**
     * Stores the flag read back by isCookieEnabled; like debug, it starts false.
     */
    public void setCookieEnabled(boolean setCookie) {
        this.cookieEnabled = setCookie;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public Interceptor[] getNetInterceptors() {
        return netInterceptors;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCookieEnabled() {
        return cookieEnabled;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the stored array itself, null until setInterceptors is called; later changes the
     * caller makes to that array show through here.
     */
    public Interceptor[] getInterceptors() {
        return interceptors;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Null unless setDns was called.
     */
    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public void setNetInterceptors(Interceptor[] netInterceptors) {
        this.netInterceptors = netInterceptors;
    }

    public void setInterceptors(Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }
}
