/*
 * Contract for classes that describe one route through the RouteMeta returned by getRouteInto.
 */
package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteMeta;

public interface IRouteInfo {

    RouteMeta getRouteInto();
}
