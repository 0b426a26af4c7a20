package com.lanrato.riversdk.net3;

/**
 * Release build-type constants for the net module; DEBUG is always false.
 */
public final class NetConfig {
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.lanrato.riversdk.net";
}
