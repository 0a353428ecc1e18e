package id.jallelin.jallelin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "id.jallelin.jallelin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2000130;
  public static final String VERSION_NAME = "2.0.13";
}
