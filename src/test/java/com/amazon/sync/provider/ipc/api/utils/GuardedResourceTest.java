/*
 * Checks that GuardedResource.get blocks until set supplies a value, and that set stores the
 * fallback when the supplier returns null.
 */
package com.amazon.sync.provider.ipc.api.utils;

import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GuardedResourceTest {

    @Test
    public void getWaitsForSetAndSetFallsBack() throws Exception {
        GuardedResource<String> resource = new GuardedResource<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> waiting = executor.submit(resource::get);
        Thread.sleep(200);
        // After 200 ms, get is still waiting because nothing has been set.
        assertFalse(waiting.isDone());
        resource.set(() -> "value", "fallback");
        assertEquals("value", waiting.get(5, TimeUnit.SECONDS));
        executor.shutdown();

        // A supplier returning null leaves the fallback as the value.
        resource.set(() -> null, "fallback");
        assertEquals("fallback", resource.get());
    }
}
