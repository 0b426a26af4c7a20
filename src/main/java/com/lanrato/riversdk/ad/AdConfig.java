/*
 * Constant build settings for the ad module, with debugging switched off.
 */
package com.lanrato.riversdk.ad;

public final class AdConfig {
    public static final String BUILD_TYPE = "release";

    public static final String PACKAGE_NAME = "com.lanrato.riversdk.ad";

    public static final boolean DEBUG = false;
}
