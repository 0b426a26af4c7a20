/*
 * Holds fixed configuration constants: a debug switch, the router package name and a build type
 * label.
 */
package com.lanrato.riversdk.router;

/**
 * 相关配置参数
 */
public final class RouterConfig {
    public static final boolean DEBUG_ENABLED = false;
    public static final String ROUTER_PACKAGE = "com.lanrato.riversdk.router";
    public static final String BUILD_TYPE = "release";
    public RouterConfig() {
    }
}
