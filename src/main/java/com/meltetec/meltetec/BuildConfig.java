package com.meltetec.meltetec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.meltetec.meltetec";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 360;
  public static final String VERSION_NAME = "v3.6.0";
}
