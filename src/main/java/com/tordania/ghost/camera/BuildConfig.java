package com.tordania.ghost.camera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.thalia.make.me.old.camera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "makeMeOldCamera";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}
