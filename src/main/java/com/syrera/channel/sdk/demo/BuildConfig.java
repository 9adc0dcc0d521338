package com.syrera.channel.sdk.demo;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.tmgp.jlzdy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ysdk";
  public static final int VERSION_CODE = 8000005;
  public static final String VERSION_NAME = "8.0.5";
}
