/*
 * Holds one permission-name string constant, nested in a class named permission.
 */
package com.amazon.sync.provider.ipc;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String SYNC_PROVIDER_SERVICE="com.amazon.sync.provider.ipc.SYNC_PROVIDER_SERVICE";
    }
}
