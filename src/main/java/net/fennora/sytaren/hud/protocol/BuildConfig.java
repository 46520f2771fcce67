package net.fennora.sytaren.hud.protocol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.fennora.sytaren.hud.protocol";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "9d949bf";
  public static final String VERSION_NAME = "2.0.58";
}
