/*
 * Callbacks for route changes: add, update and failure receive the route's postcard, while removal
 * receives only the route's path string.
 */
package com.lanrato.riversdk.router2;

import com.lanrato.riversdk.navigation.RoutePostcard;

public interface RouteListener {
    void onRouteAdded(RoutePostcard routePostcard);

    void onRouteUpdated(RoutePostcard routePostcard);

    void onRouteRemoved(String routePath);

    void onRouteFailed(RoutePostcard routePostcard);
}
