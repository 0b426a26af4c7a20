/*
 * Keeps two values in one private SharedPreferences file: the brand host as a plain string and the
 * API host table as a JSON list of HostInfo written with the SDK's Gson. Each call looks the
 * preferences up again from the context held by SDKInformation. While that context is null, loads
 * return null or an empty map and saves do nothing. Saves use apply, so the write to disk happens
 * in the background.
 */
package com.lanrato.riversdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the brand host and the API host table that the server sent, across starts.
 */
public class HostStorage {

    private static final String SP_NAME = "RIVERSDK_HOST_STORAGE";
    private static final String KEY_BRAND_HOST = "BRAND_HOST";
    private static final String KEY_API_HOSTS = "API_HOSTS";

    private SharedPreferences prefs() {
        Context context = SDKInformation.getInstance().getAppContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored brand host, or null when none is stored. */
    public String loadBrandHost() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_BRAND_HOST, null);
    }

    public void saveBrandHost(String host) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Putting null removes the key, so after that loadBrandHost returns null again.
            prefs.edit().putString(KEY_BRAND_HOST, host).apply();
        }
    }

    /** The stored API hosts by host name; empty when none are stored. */
    public Map<String, HostInfo> loadApiHosts() {
        Map<String, HostInfo> hosts = new HashMap<>();
        SharedPreferences prefs = prefs();
        String json = prefs == null ? null : prefs.getString(KEY_API_HOSTS, null);
        if (json != null) {
            List<HostInfo> list = GsonHolder.getGson().fromJson(json, new TypeToken<List<HostInfo>>() {
            }.getType());
            for (HostInfo info : list) {
                // Entries are keyed by host name; if two entries share a host, the later one in
                // the list is kept.
                hosts.put(info.getHost(), info);
            }
        }
        return hosts;
    }

    public void saveApiHosts(Collection<HostInfo> hosts) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // The collection, for example a map's values(), is copied into a list so it is written
            // as a JSON array that loadApiHosts can read back as List<HostInfo>.
            prefs.edit().putString(KEY_API_HOSTS, GsonHolder.getGson().toJson(new ArrayList<>(hosts))).apply();
        }
    }
}
