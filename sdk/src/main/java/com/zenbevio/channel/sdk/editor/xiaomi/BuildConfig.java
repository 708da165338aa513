package com.zenbevio.channel.sdk.editor.xiaomi;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zenbevio.channel.sdk.editor.xiaomi";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "v1.1";
  // Fields from build type: debug
  public static final String ENDPOINT = "https://cn-api.channel-sdk.example/v1";
  public static final String ENDPOINT_DEBUG = "https://cn-api-debug.channel-sdk.example/v1";
}
