package com.brivedex.Attendance;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brivedex.Attendance";
  public static final String BUILD_TYPE = "release";
  public static final String MAP_ATTRIBUTION = "\u0026copy; OpenStreetMap contributors";
  public static final String MAP_TILE_URL = "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.0.21";
}
