package com.quadavan.mwbox;

/**
 * Auto-generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quadavan.mwbox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "2.0.4";
  // Fields from build type: release
  public static final boolean LOG_INFO = false;
}
