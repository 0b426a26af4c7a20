package com.lanrato.riversdk.net.dns;

import okhttp3.Dns;

/**
 * <p>DNS解析策略接口。
 */
public interface DnsProvider extends Dns
{

    /**
     * <p>是否可用。
     */
    boolean isEnabled();

    /**
     * <p>优先级，数字越大，优先级越高
     */
    int getPriority();

    /**
     * <p>dns名字
     */
    String getName();
}
