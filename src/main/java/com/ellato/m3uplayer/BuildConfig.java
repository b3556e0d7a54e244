package com.ellato.m3uplayer;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.ellato.m3uplayer";
    public static final String VERSION_NAME = "0.1.0";
    public static final int VERSION_CODE = 1;
}
