/*
 * Checks ProviderService's rules for running a provider: how it is declared, which packages it
 * trusts, which APK path it accepts and what it returns when the provider class is missing, of the
 * wrong type or throws. Each check binds a new binder proxy and asks the service about one
 * provider class in com.example.sample. A null answer stands for a refused or failed call.
 */
package com.amazon.sync.provider.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;
import com.amazon.sync.provider.ipc.api.IProviderCalls;
import com.amazon.sync.provider.ipc.api.utils.BuildProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.amazon.sync.provider.ipc.ProviderServiceExample.SAMPLE_PACKAGE;
import static com.amazon.sync.provider.ipc.ProviderServiceExample.installProviderApp;
import static com.amazon.sync.provider.ipc.ProviderServiceExample.syncContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProviderServiceTest {
    /**
     * The service instantiates the provider from its class name, so the provider reports what it
     * received through these statics.
     */
    static Context s_seenContext;
    static SyncAttributeStore s_seenStore;

    public static class RecordingProvider implements SyncProvider {
        @Override
        public SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore attributeStore) {
            s_seenContext = syncContext.getAndroidContext();
            s_seenStore = attributeStore;
            // Always asking for a sync lets a test tell a real answer from the null that a refused
            // call gives.
            return new SyncRequestInfo(true);
        }
    }

    public static class ThrowingProvider implements SyncProvider {
        @Override
        public SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore attributeStore) {
            // This exception must not escape the service; the test expects null instead.
            throw new IllegalStateException("provider failure");
        }
    }

    private ProviderService m_service;

    @Before
    public void setUp() {
        BuildProperties.setDebuggable(true);
        m_service = Robolectric.buildService(ProviderService.class).create().get();
    }

    /**
     * Every call binds again and builds a context for the SYNC action with the given APK path, so
     * each check starts from the service's current package state.
     */
    private SyncRequestInfo check(String className, String apkPath) throws Exception {
        return ProviderServiceExample.bind(m_service).checkSyncNeededForComponent(
                new ComponentName(SAMPLE_PACKAGE, className),
                syncContext(m_service, apkPath, className, SAMPLE_PACKAGE + ".SYNC"));
    }

    @Test
    public void serviceIsDeclaredGuardedAndEveryBindGivesNewBinder() throws Exception {
        ServiceInfo info = m_service.getPackageManager().getServiceInfo(
                new ComponentName(m_service, ProviderService.class), 0);
        // The manifest guards the service with the SYNC_PROVIDER_SERVICE permission.
        assertEquals(Manifest.permission.SYNC_PROVIDER_SERVICE, info.permission);
        assertFalse(BuildProperties.isDebuggable());
        Intent intent = new Intent(m_service, ProviderService.class);
        assertTrue(m_service.onBind(intent) instanceof IProviderCalls.Stub);
        assertNotSame(m_service.onBind(intent), m_service.onBind(intent));
    }

    @Test
    public void trustedProviderAnswersWithServiceContextAndPackageStore() throws Exception {
        String apkPath = installProviderApp(m_service, SAMPLE_PACKAGE, true, false);
        SyncRequestInfo info = check(RecordingProvider.class.getName(), apkPath);
        assertTrue(info.isSyncNeeded());
        // The provider gets the service itself as its Android context.
        assertSame(m_service, s_seenContext);
        // The attribute store, by contrast, is the one for the provider's package context.
        assertSame(SyncAttributeStore.getInstance(m_service.createPackageContext(SAMPLE_PACKAGE, 0)), s_seenStore);
    }

    @Test
    public void trustNeedsSystemAppOrSameSignature() throws Exception {
        // A non-system package signed like this app is trusted.
        String apkPath = installProviderApp(m_service, SAMPLE_PACKAGE, false, true);
        assertNotNull(check(RecordingProvider.class.getName(), apkPath));
        // Reinstalling the package with another signature and no system flag removes the trust,
        // and the same APK path now gives null.
        installProviderApp(m_service, SAMPLE_PACKAGE, false, false);
        assertNull(check(RecordingProvider.class.getName(), apkPath));
    }

    @Test
    public void apkPathMustBeThePackagesOwn() throws Exception {
        installProviderApp(m_service, SAMPLE_PACKAGE, true, false);
        String otherApk = installProviderApp(m_service, "com.example.other", true, false);
        // Both packages are trusted, but the path belongs to com.example.other, not to the package
        // asked about, so the call is refused.
        assertNull(check(RecordingProvider.class.getName(), otherApk));
    }

    @Test
    public void missingForeignOrThrowingProviderGivesNull() throws Exception {
        String apkPath = installProviderApp(m_service, SAMPLE_PACKAGE, true, false);
        // Three failures give null: a class that does not exist, a class that is no SyncProvider,
        // and a provider that throws.
        assertNull(check("com.example.sample.Missing", apkPath));
        assertNull(check(String.class.getName(), apkPath));
        assertNull(check(ThrowingProvider.class.getName(), apkPath));
    }

    @Test
    public void mapInfoProviderIsDeclaredAndCreated() throws Exception {
        // GET_META_DATA loads the provider's manifest meta-data along with its info, which
        // create(info) hands to the provider.
        ProviderInfo info = m_service.getPackageManager().getProviderInfo(
                new ComponentName(m_service, CsfProviderMAPInfoProvider.class), PackageManager.GET_META_DATA);
        assertNotNull(Robolectric.buildContentProvider(CsfProviderMAPInfoProvider.class).create(info).get());
    }
}
