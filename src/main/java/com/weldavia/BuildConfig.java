package com.weldavia;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.WonderPhotoFixWeldaVia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "comFunAppsWonderPhotoFixWeldaVia";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.2.6";
}
