package com.lanrato.riversdk.core.webveiew.manager;

/**
 * Returning false makes showIntercept skip the URL entirely.
 */
public interface UrlFilter {

    /**
     * 判断是否接受url
     * @param url url
     * @return if it is true, it can be handed;
     */
    boolean accept(String url);
}
