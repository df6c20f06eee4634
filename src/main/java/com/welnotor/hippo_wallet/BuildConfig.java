package com.welnotor.hippo_wallet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.welnotor.hippo_wallet";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.3.1";
    public static final int VERSION_CODE = 4131;
}
