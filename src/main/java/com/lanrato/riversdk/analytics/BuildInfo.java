/*
 * Fixed build constants for this package: its name, a release build type, and debugging turned
 * off.
 */
package com.lanrato.riversdk.analytics;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.lanrato.riversdk.analytics";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
