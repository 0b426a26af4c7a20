/*
 * Gives host upgrade sources shared parsing that turns JSON arrays of objects with domain and sign
 * fields into HostInfo sets. An entry is kept only when its sign matches a double hash of the
 * domain joined with the secret key. Among inner domains, the first valid entry gets type 9 and
 * the rest get type 6, and brand domains all get type -1. A JSONException stops the loop and
 * returns the entries gathered so far.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.host.HostUpgradeService;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     class  : com.lanrato.riversdk.upgrade.AbstractHostUpgradeService
 * </pre>
 */
public abstract class AbstractHostUpgradeService<T> implements HostUpgradeService<T> {
    /**
     * 解析 json 格式的服务器地址
     */
    protected Set<HostInfo> parseInnerDomains(JSONArray apiDomains, String secretKey) {
        // A null or empty array yields a new empty set.
        if (apiDomains == null || apiDomains.length() == 0) {
            return new HashSet<> ();
        }
        Set<HostInfo> result = new HashSet<> ();
        try {
            // The flag is cleared after the first valid entry, so entries [invalid, A, B] give A
            // type 9 and B type 6.
            int flag = 1;// 只有第一个校验通过的域名使用类型 9，其余为 6
            int len = apiDomains.length();
            for (int i = 0; i < len; i++) {
                // An element that is not a JSON object throws here and ends parsing for the rest
                // of the array.
                JSONObject apiObject = apiDomains.getJSONObject(i);
                if (!isSignatureValid(apiObject, secretKey)) {
                    continue;
                }
                int domainType = 6;
                if (flag != 0) {
                    domainType = 9;
                    flag = 0;
                }
                String domain = apiObject.optString("domain");

                // The set drops duplicates only as far as HostInfo defines equals and hashCode.
                result.add(new HostInfo(domainType, domain));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析品牌的 外网 URL
     */
    protected Set<HostInfo> parseBrandDomains(JSONArray brandDomains, String secretKey) {
        if (brandDomains == null || brandDomains.length() == 0) {
            return new HashSet<> ();
        }
        Set<HostInfo> result = new HashSet<> ();
        try {
            int len = brandDomains.length();
            for (int i = 0; i < len; i++) {
                JSONObject brandObject = brandDomains.getJSONObject(i);
                if (!isSignatureValid(brandObject, secretKey)) {
                    continue;
                }
                String brandDomain = brandObject.optString("domain");
                // Brand hosts carry no ranking, so every valid entry gets the same type -1.
                result.add(new HostInfo(-1, brandDomain));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据域名和本地签名校验来源是否正确
     */
    private boolean isSignatureValid(JSONObject dInfo, String secretKey) {
        if (dInfo == null) {
            return false;
        }

        String domain = dInfo.optString("domain");
        String sign = dInfo.optString("sign");
        // An entry missing either field is rejected before any hashing, and otherwise sign must
        // equal hash(hash(domain) + secretKey).
        return StringUtils.isNotEmpty(domain) && StringUtils.isNotEmpty(sign)
                && sign.equals(EncryptUtils.hash(EncryptUtils.hash(domain) + secretKey));
    }
}
