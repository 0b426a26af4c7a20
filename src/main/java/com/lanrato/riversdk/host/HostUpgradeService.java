/*
 * Contract for a service that turns upgrade info of type T and a secret key into a list of host
 * entries, and reports an enabled flag and a name.
 */
package com.lanrato.riversdk.host;

import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 域名升级服务
 */
public interface HostUpgradeService<T> {

    List<HostInfo> upgrade(T upgradeInfo, String secretKey);

    boolean isEnabled();

    String getName();

    @Retention(RetentionPolicy.SOURCE)
    @interface UpgradeType {
        int TYPE_FIRST = 1;
        int TYPE_SECOND = 2;
    }
}
