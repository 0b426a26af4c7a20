package com.lanrato.riversdk.listener;

/**
 * Host更新后回调
 */
public interface HostChangeListener {
    /**
     * 接口域名更新后回调
     *
     * @param newDomain 新的接口域名
     */
    void onHostChanged(String newDomain);

}
