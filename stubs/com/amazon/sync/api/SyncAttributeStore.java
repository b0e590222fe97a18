// Stand-in for the provider API that provider apps compile against: a small working replacement
// with only the members this project calls. Not the real library.
package com.amazon.sync.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider package's attribute store: one instance per package.
 */
public final class SyncAttributeStore {
    private static final Map<String, SyncAttributeStore> s_stores = new HashMap<String, SyncAttributeStore>();

    public static synchronized SyncAttributeStore getInstance(Context context) {
        SyncAttributeStore store = s_stores.get(context.getPackageName());
        if (store == null) {
            store = new SyncAttributeStore();
            s_stores.put(context.getPackageName(), store);
        }
        return store;
    }

    private SyncAttributeStore() {
    }
}
