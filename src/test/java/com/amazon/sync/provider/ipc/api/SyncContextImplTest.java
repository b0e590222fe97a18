/*
 * Tests SyncContextImpl and its Builder: that a built context keeps every value across a parcel,
 * that toString hides private values, where the device serial comes from, and that build and
 * resetOptionalParameters enforce the required parts. The device serial comes through the
 * DeviceDataStore stub, which returns Build's serial unless it is unknown.
 */
package com.amazon.sync.provider.ipc.api;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.amazon.sync.provider.ipc.api.logger.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncContextImplTest {
    private Context m_context;
    private SyncProviderXmlConfiguration m_config;
    private SyncEventImpl m_event;

    @Before
    public void setUp() throws Exception {
        m_context = RuntimeEnvironment.getApplication();
        // Logger gets the application context before any api object is built.
        Logger.init(m_context);
        m_config = new SyncProviderXmlConfiguration.Builder("com.example.app", "/data/app/app.apk")
                .add(SyncProviderXmlConfiguration.SYNC_PROVIDER_CLASS, "com.example.app.Provider")
                .add(SyncProviderXmlConfiguration.CONTENT_AUTHORITY, "com.example.app.provider")
                .addObservedIntent("com.example.SYNC")
                .build();
        m_event = new SyncEventImpl(new Intent("com.example.SYNC"), true, new ConnectivityContext(true));
    }

    @Test
    public void buildsContextThatSurvivesParcelAndMasksPrivateValues() {
        // Each test uses its own account id; because the serial is cached per user, sharing one
        // could let a serial cached in another test answer here.
        UserInfo user = new UserInfo("amzn1.account.parcel", 7, "US", "ATVPDKIKX0DER", "Jane", "USERDSN", "Jane's TV");
        SyncContextImpl syncContext = new SyncContextImpl.Builder(user, m_context)
                .setProviderConfiguration(m_config).setSyncEvent(m_event)
                .setLastSyncTime(11).setLastExecutedTime(22).build();

        Parcel parcel = Parcel.obtain();
        syncContext.writeToParcel(parcel, 0);
        // Reading must start at the beginning of what was written.
        parcel.setDataPosition(0);
        SyncContextImpl copy = SyncContextImpl.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // This test sets no device serial, and the value comes from the user's DSN.
        assertEquals("USERDSN", copy.getDeviceSerialNumber());
        assertNull(copy.getOSVersion());
        assertEquals("amzn1.account.parcel", copy.getAccountId());
        assertEquals(7, copy.getProfileID());
        assertEquals(m_config, copy.getConfiguration());
        assertEquals("com.example.SYNC", copy.getIntentAction());
        assertTrue(copy.getSyncEvent().isPeriodic());
        assertEquals(11, copy.getLastSyncTime());
        assertEquals(22, copy.getLastExecutedTime());
        // toString is the same after the round trip and shows the package name, but not the
        // serial, account id, user name or APK path.
        assertEquals(syncContext.toString(), copy.toString());
        assertTrue(copy.toString().contains("packageName=com.example.app"));
        for (String secret : new String[] {"USERDSN", "amzn1.account.parcel", "Jane", "/data/app/app.apk"}) {
            assertFalse(secret, copy.toString().contains(secret));
        }
    }

    @Test
    public void deviceSerialComesFromDataStoreElseUserDsnAndIsCachedPerUser() {
        ShadowBuild.setSerial("DEVICESERIAL");
        UserInfo user = new UserInfo("amzn1.account.device", 1, null, null, null, "USERDSN", null);
        // The first build for this account reads DEVICESERIAL from the data store.
        assertEquals("DEVICESERIAL", build(new SyncContextImpl.Builder(user, m_context)).getDeviceSerialNumber());
        ShadowBuild.setSerial("OTHER");
        // Changing the serial does not change the answer for the same account, because the first
        // value is cached for that user.
        assertEquals("DEVICESERIAL", build(new SyncContextImpl.Builder(user, m_context)).getDeviceSerialNumber());

        ShadowBuild.setSerial(android.os.Build.UNKNOWN);
        UserInfo noSerial = new UserInfo("amzn1.account.fallback", 1, null, null, null, "USERDSN", null);
        // With the serial set to UNKNOWN the data store stub throws, and a new account falls back
        // to its DSN.
        assertEquals("USERDSN", build(new SyncContextImpl.Builder(noSerial, m_context)).getDeviceSerialNumber());
    }

    @Test
    public void buildNeedsEventAndResetClearsProviderValues() {
        SyncContextImpl.Builder builder = new SyncContextImpl.Builder(UserInfo.UNREGISTERED_USER, m_context)
                .setProviderConfiguration(m_config);
        // build throws NullPointerException while no sync event is set, and so does a Builder
        // given a null context.
        assertThrows(NullPointerException.class, builder::build);
        assertThrows(NullPointerException.class, () -> new SyncContextImpl.Builder(UserInfo.UNREGISTERED_USER, null));

        // resetOptionalParameters clears the configuration and both times but keeps the event, so
        // build fails again until a configuration is set, and both times then read as 0.
        builder.setSyncEvent(m_event).setLastSyncTime(5).setLastExecutedTime(6).resetOptionalParameters();
        assertThrows(NullPointerException.class, builder::build);
        SyncContextImpl syncContext = builder.setProviderConfiguration(m_config).build();
        assertEquals(0, syncContext.getLastSyncTime());
        assertEquals(0, syncContext.getLastExecutedTime());
        assertSame(m_event, syncContext.getSyncEvent());
    }

    private SyncContextImpl build(SyncContextImpl.Builder builder) {
        return builder.setProviderConfiguration(m_config).setSyncEvent(m_event).build();
    }
}
