/*
 * Copies SDK settings from the app's string resources into a runtime DataMap. loadSdkConfig passes
 * SDKConfigKey's class name to ConfigReflector.getConstants and treats each returned value as a
 * string-resource name. It looks that resource up and stores non-empty results under the same
 * name. Lookups that fail become empty strings and are skipped, so a missing setting leaves
 * whatever the map already held.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConfigReflector;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;

public class ConfigUpdater {

    /**
     * 将SDKConfigKey中定义的配置项从字符串资源读取到运行期的配置中来
     */
    public static synchronized void loadSdkConfig(DataMap configMap) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");
        // Falls back to the current activity when no application is registered. If both are null,
        // each lookup throws inside getStringResourceOrEmpty's try and yields "", so nothing is
        // stored.
        ContextWrapper context = RiverSDKApplicationProxy.getApplication();
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }
        Map<String, String> configFields = ConfigReflector.getConstants("com.lanrato.riversdk.core.model.SDKConfigKey");
        for (String key : configFields.keySet()) {
            String resourceKey = configFields.get(key);
            String value = getStringResourceOrEmpty(context, resourceKey);
            if (!TextUtils.isEmpty(value)) {
                LogHelper.i("SDKConfig", key + "=" + value);
                // The value is stored under the resource name, not under the reflected key that is
                // only logged above.
                configMap.putData(resourceKey, value);
            }
        }
    }

    /**
     * Any exception, such as an unknown resource name or a null context, is caught here and turned
     * into "", which the caller then skips.
     */
    private static String getStringResourceOrEmpty(Context context, String key) {
        try {
            return context.getString(ResourceUtils.getStringId(context, key));
        } catch (Exception ex) {
            return "";
        }
    }



}
