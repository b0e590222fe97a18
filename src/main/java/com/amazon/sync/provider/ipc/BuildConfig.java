package com.amazon.sync.provider.ipc;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.amazon.sync.provider.ipc";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tv";
    public static final int VERSION_CODE = 648910;
    public static final String VERSION_NAME = "";

    public BuildConfig() {}
}
