package net.fennora.sytaren.carmanlib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String LIBRARY_PACKAGE_NAME = "net.fennora.sytaren.carmanlib";
  
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "ee22aa4";
  public static final String VERSION_NAME = "5.1.200";
}
