package com.lanrato.riversdk.analytics;

/**
 * 事件拦截器
 */
public interface EventInterceptor {
    /**
     * 若有需要拦截的事件，拦截事件  true为拦截此事件   false为不拦截此事件
     *
     * @param eventLog
     */
    boolean intercept(EventLog eventLog);
}
