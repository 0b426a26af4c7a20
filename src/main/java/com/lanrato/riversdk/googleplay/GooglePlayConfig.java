/*
 * Build-time constants for this module's release build: its build type, debug off, and its package
 * name.
 */
package com.lanrato.riversdk.googleplay;

public final class GooglePlayConfig {
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.lanrato.riversdk.googleplay";
}
