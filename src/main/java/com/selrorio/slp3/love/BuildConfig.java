package com.selrorio.slp3.love;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradero.lb2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "braderoGplay";
  public static final int VERSION_CODE = 100861;
  public static final String VERSION_NAME = "0.8.6";
  // Fields from product flavor: bradero
  public static final String FLAVOR_publisher = "bradero";
  // Fields from product flavor: gplay
  public static final String FLAVOR_store = "gplay";
}
