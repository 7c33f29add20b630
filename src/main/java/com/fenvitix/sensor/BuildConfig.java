package com.fenvitix.sensor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvitix.sensor.fms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fms";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "1.9.0";
}
