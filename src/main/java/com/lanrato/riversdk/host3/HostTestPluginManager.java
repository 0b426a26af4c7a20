/*
 * A HostPlugin that dispatches to a static list holding one HostConnectivityPlugin. checkHost
 * returns false for an empty url. Otherwise it returns the answer of the first plugin whose
 * isActivated is true, logging the plugin name and its result. With no active plugin it returns
 * false.
 */
package com.lanrato.riversdk.host3;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.hostplugin.HostConnectivityPlugin;

import java.util.ArrayList;
import java.util.List;

public class HostTestPluginManager implements HostPlugin {
    private final static String TAG = "HostTestPluginManager";
    private static final List<HostPlugin> plugins = new ArrayList<HostPlugin>();
    static {
        plugins.add(new HostConnectivityPlugin());
    }

    @Override
    public boolean isActivated() {
        // Always false, whatever the plugins it holds report.
        return false;
    }

    @Override
    public boolean checkHost(String url) {

        if(StringUtils.isEmpty(url)){
            return false;
        }

        // the first activated plugin decides the result
        for(HostPlugin plugin : plugins){
            if(plugin.isActivated()){
                LogHelper.i(TAG, "plugin:"+ plugin.getName() + " isActivated.");

                boolean r=plugin.checkHost(url);

                LogHelper.i(TAG, "plugin:" + plugin.getName() + " return " + r);

                return r;
            }
        }

        return false;
    }

    @Override
    public String getName() {
        return "HostTestPluginManager";
    }
}
