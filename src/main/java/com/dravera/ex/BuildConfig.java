package com.dravera.ex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = true;
  public static final String APPLICATION_ID = "com.dravera.ex";
  public static final String BUILD_TYPE = "release";
  public static final String RAW_KEY = "demo";
  public static final int VERSION_CODE = 1590;
  public static final String VERSION_NAME = "2.3.19";
  public static final int isProduct = 0;
}
