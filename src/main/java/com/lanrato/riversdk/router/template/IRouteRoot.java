package com.lanrato.riversdk.router.template;

import java.util.Map;

/**
 * Registers the route groups by name.
 */
public interface IRouteRoot {
    void loadInto(Map<String, Class<? extends IRouteGroup>> groups);
}
