package com.amazon.sync.provider.ipc.api;

import android.content.ComponentName;
import com.amazon.sync.api.SyncRequestInfo;
import com.amazon.sync.provider.ipc.api.SyncContextImpl;

/**
 * Calls a sync framework in another process makes on ProviderService.
 */
interface IProviderCalls {
    SyncRequestInfo checkSyncNeededForComponent(in ComponentName providerComponent, in SyncContextImpl syncContext);
}
