package com.lanrato.riversdk.router.annotation.model;

/**
 * What a route leads to.
 */
public enum RouteType {
    ACTIVITY,
    CUSTOM_SERVICE
}
