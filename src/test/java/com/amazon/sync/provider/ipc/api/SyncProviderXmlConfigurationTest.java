/*
 * Tests SyncProviderXmlConfiguration and its Builder: attribute lookup with defaults, the observed
 * intents and polling period, and equality across a parcel. It also checks that a built
 * configuration is unaffected by later use of its Builder, the errors for missing required
 * attributes and the limits on the polling period.
 */
package com.amazon.sync.provider.ipc.api;

import android.os.Parcel;

import com.amazon.sync.provider.ipc.api.SyncProviderXmlConfiguration.Builder;
import com.amazon.sync.provider.ipc.api.SyncProviderXmlConfiguration.Builder.MissingAttributesException;
import com.amazon.sync.provider.ipc.api.logger.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class SyncProviderXmlConfigurationTest {

    @Before
    public void setUp() {
        Logger.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the required class and authority attributes, so build succeeds.
     */
    private static Builder builder() {
        return new Builder("com.example.app", "/data/app/app.apk")
                .add(SyncProviderXmlConfiguration.SYNC_PROVIDER_CLASS, "com.example.app.Provider")
                .add(SyncProviderXmlConfiguration.CONTENT_AUTHORITY, "com.example.app.provider");
    }

    @Test
    public void describesProviderAndSurvivesParcel() throws Exception {
        // An attribute added with null answers with the caller's default, like one never added, as
        // color shows below.
        SyncProviderXmlConfiguration config = builder().add("color", null).add("size", "L")
                .addObservedIntent("com.example.SYNC").setPollingPeriodInSeconds(600).build();
        assertEquals("com.example.app.Provider", config.getSyncProviderClass());
        assertEquals("com.example.app.provider", config.getContentAuthority());
        assertEquals(Collections.singleton("com.example.SYNC"), config.getIntentFilter());
        assertEquals(600, config.getPollingPeriod());
        assertEquals("L", config.getAttribute("size", "M"));
        assertEquals("red", config.getAttribute("color", "red"));
        assertEquals("none", config.getAttribute("missing", "none"));

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SyncProviderXmlConfiguration copy = SyncProviderXmlConfiguration.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(config, copy);
        assertEquals(config.hashCode(), copy.hashCode());
        assertEquals("/data/app/app.apk", copy.getApkPath());
        // A configuration differing only in its observed intent is not equal, so the intent filter
        // takes part in equality.
        assertNotEquals(config, builder().add("color", null).add("size", "L")
                .addObservedIntent("com.example.OTHER").setPollingPeriodInSeconds(600).build());

        Builder reused = builder();
        // A configuration built earlier keeps what it had: adding to the same Builder afterwards
        // changes neither its attributes nor its intent filter.
        SyncProviderXmlConfiguration first = reused.build();
        reused.add("size", "L").addObservedIntent("com.example.SYNC").build();
        assertEquals("M", first.getAttribute("size", "M"));
        assertEquals(Collections.emptySet(), first.getIntentFilter());
    }

    @Test
    public void missingRequiredAttributeIsNamed() {
        Builder noClass = new Builder("com.example.app", "/data/app/app.apk")
                .add(SyncProviderXmlConfiguration.CONTENT_AUTHORITY, "com.example.app.provider");
        // The message names the missing attribute by its XML name, sync-provider for the class.
        assertEquals("You must provide the attribute sync-provider",
                assertThrows(MissingAttributesException.class, noClass::build).getMessage());
        Builder noAuthority = new Builder("com.example.app", "/data/app/app.apk")
                .add(SyncProviderXmlConfiguration.SYNC_PROVIDER_CLASS, null);
        assertEquals("You must provide the attribute content-authority",
                assertThrows(MissingAttributesException.class, noAuthority::build).getMessage());
    }

    @Test
    public void pollingPeriodRules() throws Exception {
        // A negative period becomes 0, as does an unset one.
        assertEquals(0, builder().setPollingPeriodInSeconds(-5).build().getPollingPeriod());
        assertEquals(0, builder().build().getPollingPeriod());
        // A positive period below 300 is raised to 300, so 1 gives 300.
        assertEquals(300, builder().setPollingPeriodInSeconds(1).build().getPollingPeriod());
        // With the test override a period under 300 is kept, so 299 stays 299.
        assertEquals(299, builder().setTestOverride(true).setPollingPeriodInSeconds(299).build().getPollingPeriod());
    }
}
