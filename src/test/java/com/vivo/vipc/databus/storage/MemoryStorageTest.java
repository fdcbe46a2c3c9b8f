/*
 * Stores raw bytes and a Bundle in MemoryStorage, first under this app's bus authority and then
 * under another app's. Storing under the other authority fails until a content provider is
 * registered for it. Once OtherAppBus is created with that authority, calls for it pass through
 * the provider and come back to the same MemoryStorage, so put and take round-trip. BusConfig is
 * initialised with the application before the instance is used.
 */
package com.vivo.vipc.databus.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.vivo.assistant.AssistantApp;
import com.vivo.vipc.databus.BusConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryStorageTest {
    private static final String HERE = "com.vivo.healthwidget.databus";
    private static final String OTHER_APP = "com.example.other.databus";

    @Test
    public void putAndTakeHereAndThroughAnotherAppsBusProvider() {
        // Initialised before getInstance is first used, so MemoryStorage starts with the
        // application.
        BusConfig.init(RuntimeEnvironment.getApplication());
        MemoryStorage storage = MemoryStorage.getInstance();
        byte[] data = {1, 2, 3};
        Bundle complex = new Bundle();
        complex.putString("dose", "08:00");

        // Bytes and a Bundle under the same owner, group and key are both read back, so the plain
        // and complex values do not overwrite each other.
        assertTrue(storage.put(HERE, "plan", "k", data));
        assertArrayEquals(data, storage.take(HERE, "plan", "k"));
        assertTrue(storage.putComplex(HERE, "plan", "k", complex));
        assertEquals("08:00", storage.takeComplex(HERE, "plan", "k").getString("dose"));

        // With no provider behind OTHER_APP, put returns false.
        assertFalse(storage.put(OTHER_APP, "plan", "k", data));
        ProviderInfo info = new ProviderInfo();
        info.authority = OTHER_APP;
        // Registers the provider under OTHER_APP's authority so the later calls can reach it.
        Robolectric.buildContentProvider(OtherAppBus.class).create(info);
        assertTrue(storage.put(OTHER_APP, "plan", "k", data));
        assertArrayEquals(data, storage.take(OTHER_APP, "plan", "k"));
        assertTrue(storage.putComplex(OTHER_APP, "plan", "k", complex));
        assertEquals("08:00", storage.takeComplex(OTHER_APP, "plan", "k").getString("dose"));
    }

    /** Another app's bus provider (the assistant's provider class), handing the memory calls to MemoryStorage. */
    public static class OtherAppBus extends AssistantApp.BusProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the method and extras are passed on; arg is dropped.
            return MemoryStorage.getInstance().call(method, extras);
        }
    }
}
