/*
 * Fixed build flags: debugging off, release build type, and a logging package name.
 */
package com.lanrato.riversdk.config5;

public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";

    public static final String LOG_PACKAGE = "com.lanrato.riversdk.common";
}
