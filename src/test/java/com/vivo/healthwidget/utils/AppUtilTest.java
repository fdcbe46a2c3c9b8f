/*
 * Checks AppUtil's answers about the health app and the OS build against state set up by the test.
 * The HealthApp helper installs the health app with a chosen version code or removes it. tearDown
 * removes it so no test inherits another test's install. The OS name and version come from
 * SystemProperties values set directly.
 */
package com.vivo.healthwidget.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;

import com.vivo.health.HealthApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HealthApp.uninstall(context);
    }

    @Test
    public void versionChecksFollowTheInstalledHealthApp() {
        assertFalse(AppUtil.isHealthInstalled(context));
        assertFalse(AppUtil.isHealthVersionAtLeast30000(context));
        assertFalse(AppUtil.isHealthVersionAtMost31005(context));

        // 30000 lies inside both bounds, so "at least 30000" and "at most 31005" both hold.
        HealthApp.install(context, 30000, 0);
        assertTrue(AppUtil.isHealthInstalled(context));
        assertTrue(AppUtil.isHealthVersionAtLeast30000(context));
        assertTrue(AppUtil.isHealthVersionAtMost31005(context));

        // One below the lower bound and one above the upper bound each turn off their own check.
        HealthApp.install(context, 29999, 0);
        assertFalse(AppUtil.isHealthVersionAtLeast30000(context));
        HealthApp.install(context, 31006, 0);
        assertFalse(AppUtil.isHealthVersionAtMost31005(context));
    }

    @Test
    public void funtouchOs13NeedsTheNameAndAVersionOf13OrMore() {
        // Both properties must match: the name, and a two-part version of 13 or higher.
        SystemProperties.set("ro.vivo.os.name", "Funtouch");
        SystemProperties.set("ro.vivo.os.version", "13.0");
        assertTrue(AppUtil.isFuntouchOs13());
        SystemProperties.set("ro.vivo.os.version", "12.5");
        assertFalse(AppUtil.isFuntouchOs13());
        // A three-part version fails, even one that starts with 13.
        SystemProperties.set("ro.vivo.os.version", "13.0.1");
        assertFalse(AppUtil.isFuntouchOs13());
        // A high enough version with a different name still fails.
        SystemProperties.set("ro.vivo.os.version", "14.0");
        SystemProperties.set("ro.vivo.os.name", "OriginOS");
        assertFalse(AppUtil.isFuntouchOs13());
    }

    @Test
    public void privacyIsReadFromTheHealthAppAndUnknownWithoutIt() {
        // With no health app to ask, the value is -1 and the boolean form is false.
        assertEquals(-1, AppUtil.getHealthPrivacyInt(context));
        assertFalse(AppUtil.getHealthPrivacy(context));

        HealthApp.install(context);
        assertEquals(0, AppUtil.getHealthPrivacyInt(context));
        // After the sensitive state is set, the privacy value reads back as 1.
        AppUtil.setHealthSensitiveState(context);
        assertEquals(1, AppUtil.getHealthPrivacyInt(context));
        // Copies the health app's privacy value into this app's NOISE_SP_KEY preferences under the
        // given key.
        assertTrue(AppUtil.syncPrivacy(context, "KEY_NOISE_WIDGET_PRIVACY"));
        assertTrue(context.getSharedPreferences("NOISE_SP_KEY", Context.MODE_PRIVATE)
                .getBoolean("KEY_NOISE_WIDGET_PRIVACY", false));
    }
}
