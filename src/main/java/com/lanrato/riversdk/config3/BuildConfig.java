package com.lanrato.riversdk.config3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.lanrato.riversdk.social";
  public static final String BUILD_TYPE = "release";
}
