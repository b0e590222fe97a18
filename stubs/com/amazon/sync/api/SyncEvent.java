// Stand-in for the provider API that provider apps compile against: a small working replacement
// with only the members this project calls. Not the real library.
package com.amazon.sync.api;

/**
 * The event that triggered a sync.
 */
public interface SyncEvent {
    boolean isPeriodic();

    boolean isConnectedToWan();

    boolean isConnectivityRestored();
}
