/*
 * Robolectric tests for the noise reading, covering per-platform correction of raw values by
 * NoisePlatformHelper and NoiseService driven through its AIDL binder. The service tests feed
 * simulated room sound, collect per-tick readings and the session average through a listener, and
 * read back what was stored in the health app's `noise_record` table. System properties set here
 * are global, so each test sets the ones it relies on.
 */
package com.vivo.healthwidget.noise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.vivo.health.HealthApp;
import com.vivo.healthwidget.noise.logic.NoisePlatformHelper;
import com.vivo.healthwidget.noise.logic.NoiseService;
import com.vivo.healthwidget.noise.logic.NoiseServiceAidl;
import com.vivo.healthwidget.noise.logic.NoiseServiceAidlListener;

import host.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules a noise reading rests on. */
@RunWith(RobolectricTestRunner.class)
public class NoiseRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the platform property before mapping each raw value, and leaves it set after returning.
     */
    private int[] adjusted(String platform, int... raw) {
        SystemProperties.set("ro.vendor.vivo.product.solution", platform);
        int[] out = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            out[i] = NoisePlatformHelper.INSTANCE.adjustValue(context, raw[i]);
        }
        return out;
    }

    @Test
    public void platformCorrections() {
        // The audio HAL's noise offset, as the vendor audio feature answers it.
        SystemProperties.set("vendor.audio.noise_detection", "3");
        // With an offset of 3, QCOM adds it to every value (50 → 53, 5 → 8), and an empty platform
        // does the same.
        assertEquals("[53, 8]", Arrays.toString(adjusted("QCOM", 50, 5)));
        assertEquals("[53]", Arrays.toString(adjusted("", 50)));
        // On SAMSUNG and MTK a raw 5 comes back unchanged, while higher values shift by amounts
        // that vary with the value.
        assertEquals("[5, 49, 88]", Arrays.toString(adjusted("SAMSUNG", 5, 50, 81)));
        assertEquals("[5, 46, 76, 82, 87, 103]", Arrays.toString(adjusted("MTK", 5, 50, 80, 83, 84, 95)));
        // Without an answer from the audio HAL there is no offset.
        SystemProperties.set("vendor.audio.noise_detection", "");
        assertEquals("[50, 46]", Arrays.toString(adjusted("SAMSUNG", 54, 50)));
    }

    @Test
    public void decibelsFromTheMicrophoneAndTheSessionAverage() throws RemoteException {
        HealthApp.install(context);
        HealthApp.setPrivacy(context, true);
        SystemProperties.set("ro.vendor.vivo.product.solution", "QCOM");
        SystemProperties.set("vendor.audio.noise_detection", "");
        // Sets up the phone services the service needs before it is created.
        Home.phoneServices();
        // For an in-process binder, `asInterface` returns the Stub itself, so the calls below run
        // directly rather than across a process boundary.
        NoiseServiceAidl service = NoiseServiceAidl.Stub.asInterface(
                Robolectric.buildService(NoiseService.class).create().get().onBind(new Intent()));
        List<Integer> readings = new ArrayList<>();
        List<Integer> averages = new ArrayList<>();
        service.addServiceListener(new NoiseServiceAidlListener.Stub() {
            private int ticks;

            @Override
            public void onValueChange(int db) {
                readings.add(db);
            }

            @Override
            public void onProgress(float progress) {
                // 40 ticks of talk, 40 of a whisper, then 20 of silence (amplitude 1: no reading).
                ticks++;
                // Each progress tick sets the sound that the next tick will measure.
                Home.roomSound(ticks < 40 ? 1000 : ticks < 80 ? 10 : 1);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(int average) {
                averages.add(average);
            }
        }, 7);
        // The first tick needs a sound before any progress callback has run.
        Home.roomSound(1000);
        service.startDetector(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eighty readings, 40 of 60 dB and 40 of 20 dB, with the silent ticks giving none; the
        // average is (40 × 60 + 40 × 20) / 80 = 40, and it is stored as one row.
        assertEquals(80, readings.size());
        assertEquals(Set.of(60, 20), new HashSet<>(readings));
        assertEquals(List.of(40), averages);
        assertEquals(List.of(40), stored());

        // Silence (0, then amplitude 1 from the listener) all through: no reading, no average, nothing stored.
        Home.roomSound(0);
        service.startDetector(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(80, readings.size());
        // A session with no readings reports -1000 as its average, and `stored()` confirms that no
        // row is added.
        assertEquals(List.of(40, -1000), averages);
        assertEquals(List.of(40), stored());
    }

    @Test
    public void theMicrophoneIsReleasedWhenTheClientUnbinds() throws RemoteException {
        Home.phoneServices();
        List<AudioRecord> microphones = new ArrayList<>();
        // Records each AudioRecord the service creates; the empty source supplies the default
        // samples.
        ShadowAudioRecord.setSourceProvider(microphone -> {
            microphones.add(microphone);
            return new ShadowAudioRecord.AudioRecordSource() {
            };
        });
        ServiceController<NoiseService> controller = Robolectric.buildService(NoiseService.class).create();
        NoiseServiceAidl.Stub.asInterface(controller.get().onBind(new Intent())).startDetector(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Unbinding and destroying the service must stop the first microphone it opened.
        controller.unbind().destroy();
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphones.get(0).getRecordingState());
    }

    private List<Integer> stored() {
        List<Integer> values = new ArrayList<>();
        // Try-with-resources closes the cursor after every `D_B` value has been read.
        try (Cursor rows = HealthApp.rows(context, "noise_record")) {
            while (rows.moveToNext()) {
                values.add(rows.getInt(rows.getColumnIndexOrThrow("D_B")));
            }
        }
        return values;
    }
}
