package com.pelveren.android.base.net;

/**
 * These are compile-time constants, which are inlined into referencing classes at compile time.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.pelveren.android.base.net";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "0.1.9";
}
