package com.prinotor.lmmjyqw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinotor.lmmjyqw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 34002;
  public static final String VERSION_NAME = "3.4.0";
}
