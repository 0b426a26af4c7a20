/*
 * A DataMap of SDK configuration whose string lookup handles empty values for a fixed set of key
 * names. When one of those keys comes back empty, it reloads the configuration into this same map
 * through ConfigUpdater.loadSdkConfig and then reads the key once more.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class SDKConfigDataMap extends DataMap {

    private static final String TAG = "SDKConfigDataMap";

    private static final long serialVersionUID = 1L;

    /**
     * Public and mutable, so adding a name here makes lookups of that key trigger reloads as well.
     */
    public static final Set<String> IMPORTANT_CONFIG = new HashSet<String>();

    static {
        IMPORTANT_CONFIG.add("APPFLYER_KEY");
        IMPORTANT_CONFIG.add("PRODUCTID");
        IMPORTANT_CONFIG.add("GAMECODE");
        IMPORTANT_CONFIG.add("PTCODE");
        IMPORTANT_CONFIG.add("FACEBOOK_APP_ID");
        IMPORTANT_CONFIG.add("SECRETKEY");
        IMPORTANT_CONFIG.add("GOOGLE_API_KEY");
        IMPORTANT_CONFIG.add("ONESTORE_APPID");
        IMPORTANT_CONFIG.add("ONESTORE_API_KEY");
    }

    /**
     * @param initialCapacity
     */
    public SDKConfigDataMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public String getStringData(String key) {
        String data = super.getStringData(key);
        // reload the config when an important value is missing
        if (StringUtils.isEmpty(data) && IMPORTANT_CONFIG.contains(key)) {
            ConfigUpdater.loadSdkConfig(this);
            data = super.getStringData(key);
        }
        return data;
    }
}
