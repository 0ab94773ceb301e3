package com.sydavo.pvlink;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydavo.pvlink";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.16Ben";
  public static final int VERSION_CODE = 9;
}
