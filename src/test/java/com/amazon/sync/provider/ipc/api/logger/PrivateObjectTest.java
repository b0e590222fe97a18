/*
 * Tests when PrivateObject masks its value. The value shows when the LOG_PII property is 1, or
 * when the property is unset on a debuggable build; otherwise it is masked. The property is read
 * again only after 20 seconds.
 */
package com.amazon.sync.provider.ipc.api.logger;

import com.amazon.sync.provider.ipc.api.utils.BuildProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrivateObjectTest {
    private static final String LOG_PII = "com.amazon.kindle.logpii";

    @Before
    @After
    public void resetSettings() {
        ShadowSystemProperties.override(LOG_PII, null);
        BuildProperties.setDebuggable(false);
        // Putting the last check far in the past makes the next wrap read the property again.
        PrivateObject.s_lastCheckedProperty.set(-40000);
    }

    private static String show(boolean debuggable, String logPii) {
        BuildProperties.setDebuggable(debuggable);
        ShadowSystemProperties.override(LOG_PII, logPii);
        PrivateObject.s_lastCheckedProperty.set(-40000);
        // %-8.3S upper-cases the value, keeps three characters and pads to eight, so secret gives
        // SEC and five stars give ***.
        return String.format("[%-8.3S]", PrivateObject.wrap("secret"));
    }

    @Test
    public void masksUnlessPropertyOrDebugBuildAllows() {
        assertEquals("[***     ]", show(false, null));
        assertEquals("[SEC     ]", show(false, "1"));
        assertEquals("[SEC     ]", show(true, null));
        assertEquals("[***     ]", show(true, "0"));
    }

    @Test
    public void propertyIsReadAgainAfterTwentySeconds() {
        assertEquals("[SEC     ]", show(false, "1"));
        ShadowSystemProperties.override(LOG_PII, "0");
        // Within 20 seconds the old reading still holds, so the value shows although the property
        // is now 0.
        assertEquals("secret", PrivateObject.wrap("secret").toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        assertEquals("*****", PrivateObject.wrap("secret").toString());
    }
}
