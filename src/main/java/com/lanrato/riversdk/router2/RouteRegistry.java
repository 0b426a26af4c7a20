/*
 * Holds process-wide static maps: route metadata by path, service instances by class, and
 * deprecated group classes and routes. Every caller shares the same map objects.
 */
package com.lanrato.riversdk.router2;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;

public class RouteRegistry {
    @Deprecated
    public static Map<String, Class<? extends IRouteGroup>> groupClasses = new HashMap<>();

    public static Map<String, RouteMeta> routes = new HashMap<>();

    public static Map<Class, IServices> services = new HashMap<>();

    @Deprecated
    public static Map<String, RouteMeta> deprecatedRoutes = new HashMap<>();

    /**
     * Empties all four maps in place, so any code holding a reference to one of them sees it
     * emptied rather than replaced.
     */
    public static void clearAll() {
        routes.clear();
        groupClasses.clear();
        services.clear();
        deprecatedRoutes.clear();
    }
}
