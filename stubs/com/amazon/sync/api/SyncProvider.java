// Stand-in for the provider API that provider apps compile against: a small working replacement
// with only the members this project calls. Not the real library.
package com.amazon.sync.api;

/**
 * Implemented by a provider app's class; asked whether a sync is needed.
 */
public interface SyncProvider {
    SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore attributeStore);
}
