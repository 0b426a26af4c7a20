/*
 * Reads reserve host lists from Firebase Remote Config and passes them to the base class's shared
 * parsing. A package-specific key is tried first, then the plain reserveDomain key. The chosen
 * value must be a JSON object whose innerDomain array is parsed as inner hosts and whose domain
 * array is parsed as brand hosts. In the returned list, inner hosts come before brand hosts.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     class  : com.lanrato.riversdk.upgrade.FirebaseRCUpgradeService
 * </pre>
 */
public class FirebaseRCUpgradeService extends AbstractHostUpgradeService<FirebaseRemoteConfig> {

    /**
     * Returned by getName as this source's name.
     */
    private static final String TAG = "FirebaseRCUpgradeServic";
    private static final String RESERVE_DOMAIN_KEY = "reserveDomain";

    /**
     * 获取 RESERVE_DOMAIN_KEY + "_" + 去掉点号的包名作为 key
     */
    private String buildReserveKey() {
        // A package name of "com.a.b" gives the key "reserveDomain_comab".
        String currentVersionKey = SDKInformation.getInstance().getPackageName().replace(".", "");

        String key = RESERVE_DOMAIN_KEY + "_" + currentVersionKey;
        return key;
    }

    @Override
    public List<HostInfo> upgrade(FirebaseRemoteConfig obj, String secretKey) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + obj);
        FirebaseRemoteConfig firebaseRemoteConfig = (FirebaseRemoteConfig) obj;
        return upgradeFromConfig(firebaseRemoteConfig,secretKey);
    }

    public List<HostInfo> upgradeFromConfig(FirebaseRemoteConfig config, String secretKey){
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + config);
        String domainStr = "";

        if (config != null) {
            // Remote Config returns an empty string for a key it has no value for, so a missing
            // key reads as empty.
            domainStr = config.getString(buildReserveKey());
        }

        String reserveDomainStr = "";
        if (config != null) {
            reserveDomainStr = config.getString(RESERVE_DOMAIN_KEY);
        }

        // The package-specific value wins whenever it is non-empty, and otherwise the generic
        // reserveDomain value is used.
        if (!StringUtils.isNotEmpty(domainStr)) {
            domainStr = reserveDomainStr;
        }

        // Both keys empty, or a null config, yields an empty list.
        if (StringUtils.isEmpty(domainStr)) {
            return new ArrayList<> ();
        }

        List<HostInfo> result = new ArrayList<> ();
        try {
            // Malformed JSON throws here and is caught, which returns an empty list, and missing
            // arrays become null and give empty sets.
            JSONObject jsonObject = new JSONObject(domainStr);
            JSONArray innerDomains = jsonObject.optJSONArray("innerDomain");
            Set<HostInfo> resultInner = parseInnerDomains(innerDomains, secretKey);
            // Order within each group follows the HashSet and is not defined.
            result.addAll(resultInner);

            JSONArray apiDomains = jsonObject.optJSONArray("domain");
            Set<HostInfo> resultApi = parseBrandDomains(apiDomains, secretKey);
            result.addAll(resultApi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
