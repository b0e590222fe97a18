package com.amazon.sync.provider.ipc.api.utils;

/**
 * Class to maintain properties of the build.
 * Initialize this early on to true (debug) or false (release) in onCreate methods.
 *
 */
public final class BuildProperties {

    /**
     * Stays false (release) until setDebuggable runs; the field is not volatile, so set it before
     * other threads read it.
     */
    private static boolean s_isDebuggable = false;

    /**
     * Sets the build to debug or release
     *
     * @param isDebugBuild true is debug, false for release build.
     */
    public static void setDebuggable(@GuardedBy("BuildProperties.this") boolean isDebugBuild) {
        s_isDebuggable = isDebugBuild;
    }

    /**
     * Returns true if this is a debug build false otherwise
     *
     * @return true/false
     */
    public static boolean isDebuggable() {
        return s_isDebuggable;
    }
}
