package com.amazon.sync.provider.ipc.api.utils;

import com.amazon.sync.provider.ipc.api.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuardedResourceTest {

    @Test
    public void getWaitsForSetAndSetFallsBack() throws Exception {
        GuardedResource<String> resource = new GuardedResource<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> waiting = executor.submit(resource::get);
        Thread.sleep(200);
        assertFalse(waiting.isDone());
        Field lock = GuardedResource.class.getDeclaredField("m_lock");
        lock.setAccessible(true);
        Object monitor = lock.get(resource);
        synchronized (monitor) {
            monitor.notifyAll(); // as a spurious wakeup would
        }
        Thread.sleep(200);
        assertFalse(waiting.isDone());
        resource.set(() -> "value", "fallback");
        assertEquals("value", waiting.get(5, TimeUnit.SECONDS));
        executor.shutdown();

        resource.set(() -> null, "fallback");
        assertEquals("fallback", resource.get());
    }

    @Test
    public void interruptedGetKeepsInterrupt() throws Exception {
        Logger.init(RuntimeEnvironment.getApplication());
        GuardedResource<String> resource = new GuardedResource<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> waiting = executor.submit(() -> resource.get() == null && Thread.interrupted());
        Thread.sleep(200);
        executor.shutdownNow();
        assertTrue(waiting.get(5, TimeUnit.SECONDS));
    }
}
