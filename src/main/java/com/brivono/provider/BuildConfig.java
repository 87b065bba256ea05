package com.brivono.provider;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brivono.provider";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withoutLauncher";
  public static final int VERSION_CODE = 7022;
  public static final String VERSION_NAME = "7022";
  public static final boolean TESTING = false;
}
