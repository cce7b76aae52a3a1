package com.garbevia.bestring;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garbevia.bestring.preprod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "preprod";
  public static final int VERSION_CODE = 147;
  public static final String VERSION_NAME = "6.1.8";
}
