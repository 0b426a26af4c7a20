/*
 * Constant build settings for this module: release build, fixed package name, debug disabled.
 */
package com.lanrato.riversdk.a1;

public final class FacebookConfig {
    public static final String BUILD_TYPE = "release";

    public static final String PACKAGE_NAME = "com.lanrato.riversdk.facebook";

    public static final boolean DEBUG = false;
}
