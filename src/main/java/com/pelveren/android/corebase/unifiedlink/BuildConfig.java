package com.pelveren.android.corebase.unifiedlink;

/**
 * Build constants for the release variant of the library package.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.pelveren.android.corebase.unifiedlink";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "0.2.7";
}
