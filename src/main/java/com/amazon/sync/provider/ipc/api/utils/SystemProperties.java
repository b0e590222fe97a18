/*
 * Reads an Android system property through reflection on the hidden
 * android.os.SystemProperties.get, giving back the caller's default on any failure.
 */
package com.amazon.sync.provider.ipc.api.utils;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden API, so it is reached by
 * reflection.
 */
public final class SystemProperties {

    /**
     * Returns the property, or the default when it is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            // This covers a missing class or method as well as an exception thrown inside get.
            return def;
        }
    }
}
