package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;

import java.util.Map;

/**
 * Deprecated; implementations add their service routes into the supplied atlas map.
 */
@Deprecated
public interface IServicesGroup {
    /**
     * Load routes to input
     *
     * @param atlas input
     */
    void loadInto(Map<String, RouteMeta> atlas);
}
