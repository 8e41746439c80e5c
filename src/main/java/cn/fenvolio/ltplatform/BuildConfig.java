package cn.fenvolio.ltplatform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "cn.fenvolio.ltplatform";
  public static final String API_BASE_URL = System.getProperty("api.base.url", "https://app.example/api/");
}
