package com.amazon.sync.provider.ipc.api;

parcelable SyncContextImpl;
