/*
 * Supplies the domain rules HostDRManager relies on: function ids and prefixes, when the brand
 * host applies, the default SLD, TLD and host, upgrade parameters, the initial host lists and the
 * server request for new hosts.
 */
package com.lanrato.riversdk.config;

import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface HostManager {
    int getFunctionId(String functionName);

    boolean useBrandHost(int domainFunction, String path);

    String getDomainPrefix(int domainFunction);

    List<String> getDomainPrefixes();

    String getDefaultSld();

    String getDefaultTld();

    String getDefaultHost();

    String getUpgradeParams();

    void loadHostInfos(Map<String, HostInfo> apiHosts, Set<String> staticHosts);

    void requestHostUpgrade(String host, ResultCallback4<JSONObject> callback);
}
