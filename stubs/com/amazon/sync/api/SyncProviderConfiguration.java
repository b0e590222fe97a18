// Stand-in for the provider API that provider apps compile against: a small working replacement
// with only the members this project calls. Not the real library.
package com.amazon.sync.api;

import java.util.Collection;
import java.util.Map;

/**
 * How a provider is declared to the sync framework.
 */
public interface SyncProviderConfiguration {
    String getSyncProviderClass();

    String getContentAuthority();

    Collection<String> getIntentFilter();

    long getPollingPeriod();

    String getAttribute(String key);

    String getAttribute(String key, String defaultValue);

    Map<String, String> getAttributes();
}
