package com.belnevel.mediaapp;

/**
 * Which kind of build this is. Dev builds do not schedule the crash restart.
 */
public final class BuildConfig
{
    public static final int BUILD_DEV = 0;
    public static final int BUILD_RELEASE = 1;

    public static final int build = BUILD_RELEASE;
}
