package com.cyratro.sdk;

/**
 * SDK build configuration.
 */
public final class BuildInfo {

    /**
     * Number of build
     */
    public static final int VERSION_CODE = 105;

    /**
     * Compile-time constants are inlined into callers, so changing one needs them rebuilt.
     */
    public static final String ENVIRONMENT = "prod";

    /**
     * Debug flag.
     */
    public static final boolean DEBUG = true;
}
