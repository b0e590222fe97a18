/*
 * Checks that SyncEventImpl exposes the wrapped Intent's action, data, flags, categories and
 * extras, plus its periodic and connectivity values. It also checks that these survive a parcel
 * and that callers get copies they cannot use to change the event.
 */
package com.amazon.sync.provider.ipc.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncEventImplTest {

    @Test
    public void describesIntentAndSurvivesParcel() {
        // The intent carries data, a category, a flag, an int extra, an int array extra and a
        // string list extra, so each kind is read back after parcelling.
        Intent intent = new Intent("com.example.SYNC", Uri.parse("content://com.example/items"))
                .addCategory("com.example.CATEGORY")
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .putExtra("count", 3)
                .putExtra("ids", new int[] {1, 2})
                .putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("a", "b")));
        SyncEventImpl event = new SyncEventImpl(intent, true, new ConnectivityContext(true));

        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SyncEventImpl copy = SyncEventImpl.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("com.example.SYNC", copy.getAction());
        assertEquals("content", copy.getScheme());
        assertEquals("content://com.example/items", copy.getDataString());
        assertTrue(copy.isPeriodic());
        assertTrue(copy.isConnectedToWan());
        // ConnectivityContext(true) reports a WAN connection but not a restored one.
        assertFalse(copy.isConnectivityRestored());
        assertEquals(3, copy.getIntExtra("count", 0));
        // The mask compares only the flag that was added.
        assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, copy.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        assertEquals(Collections.singleton("com.example.CATEGORY"), copy.getCategories());

        // Changing the returned array, list and category set leaves the event's own values as they
        // were, as the asserts below check.
        copy.getIntArrayExtra("ids")[0] = 9;
        copy.getStringArrayListExtra("names").clear();
        copy.getCategories().clear();
        assertArrayEquals(new int[] {1, 2}, copy.getIntArrayExtra("ids"));
        assertEquals(Arrays.asList("a", "b"), copy.getStringArrayListExtra("names"));
        assertEquals(1, copy.getCategories().size());

        // An intent with no categories gives an empty set, and absent array extras give null.
        SyncEventImpl offline = new SyncEventImpl(new Intent("com.example.SYNC"), false, new ConnectivityContext(false));
        assertFalse(offline.isPeriodic());
        assertFalse(offline.isConnectedToWan());
        assertTrue(offline.getCategories().isEmpty());
        assertNull(offline.getIntArrayExtra("ids"));
        assertNull(offline.getStringArrayExtra("names"));
        assertNull(offline.getStringArrayListExtra("names"));
    }
}
