package com.lanrato.riversdk.attribution;

import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AdPlatformConfig;

/**
 * AdPlatform配置工厂接口
 *
 */
public interface PlatformConfigFactory {

    /**
     * 创建一个AdPlatform
     *
     * @return
     */
    AdPlatform createPlatform();

    /**
     * 创建一个配置对象
     *
     * @param key
     * @param enabled
     * @return
     */
    AdPlatformConfig createConfig(String key, boolean enabled);
}
