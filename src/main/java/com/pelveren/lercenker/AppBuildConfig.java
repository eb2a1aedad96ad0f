/*
 * Holds fixed build constants for a release build: the application id, an empty flavor, the
 * version name and code, and debugging switched off.
 */
package com.pelveren.lercenker;

public final class AppBuildConfig {

  public static final String APPLICATION_ID = "com.pelveren.lightstarK";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final String VERSION_NAME = "1.0.5";

  public static final int VERSION_CODE = 5;

  public static final boolean DEBUG = false;
}
