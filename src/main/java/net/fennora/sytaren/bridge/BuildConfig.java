package net.fennora.sytaren.bridge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.fennora.sytaren.bridge";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "0ba915b";
  public static final String VERSION_NAME = "0.1.72";
}
