package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;

import java.util.Map;

/**
 * Deprecated; implementations add their routes into the supplied atlas map.
 */
@Deprecated
public interface IRouteGroup {
    /**
     * Load routes to input
     *
     * @param atlas input
     */
    void loadInto(Map<String, RouteMeta> atlas);
}
