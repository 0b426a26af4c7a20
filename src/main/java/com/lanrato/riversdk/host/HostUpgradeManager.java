/*
 * Sends host-upgrade requests to one of two registered services, chosen by the runtime class of
 * the upgrade info object. A static block builds the registry once when the class loads. It keys
 * each service by the type argument that service declares for its generic superclass. upgrade
 * looks that key up and delegates only when a service exists and reports itself enabled; otherwise
 * it returns null.
 */
package com.lanrato.riversdk.host;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.upgrade.FirebaseRCUpgradeService;
import com.lanrato.riversdk.upgrade.ServerUpgradeService;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HostUpgradeManager
    implements HostUpgradeService<Object> {

    private static final String TAG = "HostUpgradeServiceManag";

    private static final Map<Class, HostUpgradeService> serviceRegistry;

    static {
        serviceRegistry = new HashMap<>(4);
        ServerUpgradeService serverUpgradeController = new ServerUpgradeService();
        Class type = resolveTypeArgument(serverUpgradeController);
        serviceRegistry.put(type, serverUpgradeController);

        FirebaseRCUpgradeService firebaseRCController =
            new FirebaseRCUpgradeService();
        type = resolveTypeArgument(firebaseRCController);
        serviceRegistry.put(type, new FirebaseRCUpgradeService());
    }

    /**
     * Reads the first type argument of the object's direct generic superclass; the cast throws
     * ClassCastException if that class does not extend a parameterized type.
     */
    private static <T> Class<T> resolveTypeArgument(T t) {
        return (Class<T>) ((ParameterizedType) t.getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];
    }

    @Override
    public List<HostInfo> upgrade(Object upgradeInfo,
        String secretKey) {
        LogHelper.i(TAG, "upgrade, upgrade Info class:" + upgradeInfo.getClass());
        // The lookup is by exact class, so a subclass of a registered info type finds no service
        // and falls through to null.
        HostUpgradeService hostUpgradeService = serviceRegistry.get(upgradeInfo.getClass());
        if (hostUpgradeService != null && hostUpgradeService.isEnabled()) {
            LogHelper.i(TAG, "upgrade, upgrade service:" + hostUpgradeService.getName());
            return hostUpgradeService.upgrade(upgradeInfo, secretKey);
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
