/*
 * Maps each platform to a router path per component type and turns those paths into
 * ComponentHandler objects when first needed, caching them in static maps shared by all instances.
 * HandlerChecker binds the route, handler and config maps of one type. A check passes only when
 * the platform's config is present and configured, and a handler is found in the cache or built
 * through the Router.
 */
package com.lanrato.riversdk.component;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.navigation.RoutePostcard;
import com.lanrato.riversdk.router.Router;

import java.util.HashMap;
import java.util.Map;

public class BaseActionManager {

    private static final String TAG = "RiverComponentHandler";

    /**
     * Caches of resolved handlers, one per component type. resolveHandler fills them, and every
     * checker of the same type shares them, so a handler is built once per platform.
     */
    protected static final Map<Platform, ComponentHandler> purchaseHandlers;
    protected static final Map<Platform, ComponentHandler> socialHandlers;
    protected static final Map<Platform, ComponentHandler> authHandlers;

    protected static final Map<Platform, String> purchaseRoutes;
    protected static final Map<Platform, String> socialRoutes;
    protected static final Map<Platform, String> authRoutes;

    static {
        purchaseHandlers = new HashMap<>();
        socialHandlers = new HashMap<>();
        authHandlers = new HashMap<>();

        purchaseRoutes = new HashMap<>();
        socialRoutes = new HashMap<>();
        authRoutes = new HashMap<>();

        // A platform with no entry for a type has no route, so resolveHandler returns null and
        // checkedJar fails. For example, ONESTORE is listed only for purchase, so an auth check on
        // it fails.
        socialRoutes.put(Platform.NAVER, "/naver/social");
        authRoutes.put(Platform.NAVER, "/naver/auth");

        purchaseRoutes.put(Platform.GOOGLEPLAY, "/googleplay/purchasev9");
        authRoutes.put(Platform.GOOGLEPLAY, "/googleplay/auth");

        purchaseRoutes.put(Platform.ONESTORE, "/onestore/purchase");

        authRoutes.put(Platform.TWITTER, "/twitter/auth");

        purchaseRoutes.put(Platform.HUAWEI, "/huawei/purchase");
        authRoutes.put(Platform.HUAWEI, "/huawei/auth");

        authRoutes.put(Platform.FACEBOOK, "/facebook/auth");

        socialRoutes.put(Platform.FACEBOOK, "/facebook/social");

        socialRoutes.put(Platform.LINE, "/line/social");
        authRoutes.put(Platform.LINE, "/line/auth");

        socialRoutes.put(Platform.KAKAO, "/kakao/social");

        socialRoutes.put(Platform.TWITTER, "/twitter/social");

        purchaseRoutes.put(Platform.DMM, "/dmm/purchase");
        authRoutes.put(Platform.DMM, "/dmm/auth");

        authRoutes.put(Platform.VK, "/vk/auth");

        purchaseRoutes.put(Platform.SAMSUNG, "/samsung/purchase");
    }


    /**
     * Any type other than PURCHASE, AUTH or SOCIAL gives null, and a HandlerChecker built with
     * such a type holds a null handler map.
     */
    protected static Map<Platform, ComponentHandler> handlersFor(ComponentType actionType) {
        switch (actionType) {

            case PURCHASE:
                return purchaseHandlers;

            case AUTH:
                return authHandlers;

            case SOCIAL:
                return socialHandlers;

            default:
                return null;
        }
    }

    /**
     * Only PURCHASE reads the store configs; AUTH, SOCIAL and any other type share
     * platformConfigs.
     */
    protected static Map<Platform, PlatformConfig> configsFor(ComponentType actionType) {
        switch (actionType) {

            case PURCHASE:
                return PlatformInfo.storeConfigs;

            default:
                return PlatformInfo.platformConfigs;
        }
    }

    protected static Map<Platform, String> routesFor(ComponentType actionType) {
        switch (actionType) {

            case PURCHASE:
                return purchaseRoutes;

            case AUTH:
                return authRoutes;

            case SOCIAL:
                return socialRoutes;

            default:
                return null;
        }
    }

    protected HandlerChecker checker;

    /**
     * The checker is created on the first call only. Later calls return that same checker whatever
     * type they pass, so its maps stay those of the first type.
     */
    protected HandlerChecker getChecker(ComponentType actionType) {
        if (null == checker) {
            checker = new HandlerChecker(actionType);
        }
        return checker;
    }


    /**
     * Returns the cached handler if there is one; otherwise builds a postcard from the route,
     * navigates and caches the result. Each null path returns without caching, so the next call
     * tries routing again. Example: AUTH for FACEBOOK with an empty cache routes to
     * "/facebook/auth" and stores the navigated object under FACEBOOK.
     */
    protected static ComponentHandler resolveHandler(Platform platform,
                                                     Map<Platform, ComponentHandler> handlers, Map<Platform, String> routes) {
        if (handlers.containsKey(platform)) {
            return handlers.get(platform);

        } else {
            String route = routes.get(platform);
            if (StringUtils.isEmpty(route)) {
                return null;
            }
            RoutePostcard rp = Router.getInstance().build(route);
            if (null == rp) {
                return null;
            }

            Object navigated = rp.navigate();
            if (null == navigated) {
                return null;
            }

            // The navigated object must be a ComponentHandler; anything else throws
            // ClassCastException here, before it reaches the cache.
            ComponentHandler handler = (ComponentHandler) navigated;
            handlers.put(platform, handler);
            return handler;
        }
    }

    public static class HandlerChecker {

        private Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configs;
        private Map<PlatformInfo.Platform, ComponentHandler> handlers;
        private Map<PlatformInfo.Platform, String> routes;

        public HandlerChecker(ComponentType actionType) {
            routes = routesFor(actionType);
            handlers = handlersFor(actionType);
            configs = configsFor(actionType);
        }

        /**
         * Synchronized; checkedJar also locks the shared handler map so that concurrent checks from
         * different checkers do not resolve and put into it at the same time. A null platform, a
         * missing config or an unconfigured config gives false.
         */
        public synchronized boolean checked(PlatformInfo.Platform platform) {
            if (null == platform) {
                return false;
            }

            if (configs.get(platform) == null || !configs.get(platform).isConfigured()) {
                //没有配置平台数据
                LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                return false;
            }

            // Handler resolution runs only after the config passes, so a platform without usable
            // config never triggers routing.
            if (checkedJar(platform)) {
                return true;
            }

            return false;
        }

        public boolean checkedJar( PlatformInfo.Platform platform) {
            ComponentHandler requestHandler;
            // Holding the shared map's lock across both the look-up and the resolve keeps two
            // checkedJar calls from routing the same platform and putting into the HashMap at
            // once; resolveHandler itself takes no lock.
            synchronized (handlers) {
                if (handlers.containsKey(platform)) {
                    requestHandler = handlers.get(platform);
                } else {
                    requestHandler = resolveHandler(platform, handlers, routes);
                }
            }

            // A null handler means there was no route, a null postcard or a null navigation
            // result; the platform is logged and the check fails.
            if (null == requestHandler) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }

            return true;
        }
    }


}
