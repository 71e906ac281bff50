package com.fenremex.master;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenremex.master";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_bao";
  public static final int VERSION_CODE = 2200;
  public static final String VERSION_NAME = "2.2.0.0";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
  public static final String API_HOST = "http://api.build-host.example";
}
