// Stand-in for the provider API that provider apps compile against: a small working replacement
// with only the members this project calls. Not the real library.
package com.amazon.sync.api;

import android.content.Context;

/**
 * What a provider learns of the sync it is asked about.
 */
public interface SyncContext {
    Context getAndroidContext();

    String getDeviceSerialNumber();

    String getOSVersion();

    String getAccountId();

    SyncProviderConfiguration getConfiguration();

    int getProfileID();

    String getIntentAction();

    SyncEvent getSyncEvent();

    long getLastExecutedTime();

    long getLastSyncTime();
}
