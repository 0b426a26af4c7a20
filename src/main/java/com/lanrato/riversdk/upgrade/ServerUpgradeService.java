/*
 * Parses hosts from a JSON object supplied by the SDK server. Its innerDomain array goes through
 * parseInnerDomains and its domain array through parseBrandDomains, and inner hosts come first in
 * the result.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     class  : com.lanrato.riversdk.upgrade.ServerUpgradeService
 *     desc   : Sdk 接口服务来源
 * </pre>
 */
public class ServerUpgradeService extends AbstractHostUpgradeService<JSONObject> {

    private static final String TAG = "ServerUpgradeService";

    @Override
    public List<HostInfo> upgrade(JSONObject obj, String secretKey) {
        LogHelper.d(TAG, "upgrade obj=" + obj);
        JSONObject jsonObj = (JSONObject) obj;
        return upgradeFromJson(jsonObj,secretKey);
    }

    public List<HostInfo> upgradeFromJson(JSONObject jsonObject, String secretKey) {
        LogHelper.d(TAG, "upgrade obj=" + jsonObject);
        // A null object yields an empty list, and a missing array gives null from optJSONArray,
        // which the base parsers turn into an empty set.
        if (jsonObject == null) {
            return new ArrayList<> ();
        }
        List<HostInfo> result = new ArrayList<> ();
        JSONArray innerDomains = jsonObject.optJSONArray("innerDomain");
        Set<HostInfo> resultInner = parseInnerDomains(innerDomains, secretKey);
        result.addAll(resultInner);

        JSONArray apiDomains = jsonObject.optJSONArray("domain");
        Set<HostInfo> resultApi = parseBrandDomains(apiDomains, secretKey);
        result.addAll(resultApi);
        // Any invalid or unsigned entry has already been dropped, so the list may be empty even
        // for a non-null object.
        return result;
    }

    @Override
    public boolean isEnabled() {
        // This source reports itself as always enabled.
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
