package com.veltedor.MyAppUI;

/**
 * The build values of the app that this module is built into.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = com.veltedor.CampShalom.BuildConfig.VERSION_NAME;
    public static final int VERSION_CODE = com.veltedor.CampShalom.BuildConfig.VERSION_CODE;
}
