package com.gm.scan.wholes;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.gm.scan.wholes";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "vivosdd";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
