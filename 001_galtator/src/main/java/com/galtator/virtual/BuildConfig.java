package com.galtator.virtual;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galtator.virtual";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "standard";
    public static final int VERSION_CODE = 20009;
    public static final String VERSION_NAME = "2.0.0-alpha09";
    public static final String API_BASE_URL = "https://openapp.example/api/";
}
