package com.lanrato.riversdk.global;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrato.riversdk.global";
  public static final String BUILD_TYPE = "release";
}
