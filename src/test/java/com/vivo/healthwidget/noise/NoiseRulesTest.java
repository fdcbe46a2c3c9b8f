package com.vivo.healthwidget.noise;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemProperties;

import com.vivo.healthwidget.noise.logic.NoisePlatformHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a noise reading rests on. */
@RunWith(RobolectricTestRunner.class)
public class NoiseRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
        assertEquals("[53, 8]", java.util.Arrays.toString(adjusted("QCOM", 50, 5)));
        assertEquals("[53]", java.util.Arrays.toString(adjusted("", 50)));
        assertEquals("[5, 49, 88]", java.util.Arrays.toString(adjusted("SAMSUNG", 5, 50, 81)));
        assertEquals("[5, 46, 76, 82, 87, 103]", java.util.Arrays.toString(adjusted("MTK", 5, 50, 80, 83, 84, 95)));
        // Without an answer from the audio HAL there is no offset.
        SystemProperties.set("vendor.audio.noise_detection", "");
        assertEquals("[50, 46]", java.util.Arrays.toString(adjusted("SAMSUNG", 54, 50)));
    }
}
