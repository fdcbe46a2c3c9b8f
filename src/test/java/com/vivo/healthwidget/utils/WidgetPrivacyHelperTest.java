/*
 * Checks when WidgetPrivacyHelper says privacy should be shown on the launcher. The answer is
 * false with no health app, and false with the app at its current version and a last argument of
 * 0. It is true only when that argument is 2. tearDown removes the app so other tests start
 * without it.
 */
package com.vivo.healthwidget.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vivo.health.HealthApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetPrivacyHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HealthApp.uninstall(context);
    }

    @Test
    public void privacyIsShownOnTheLauncherOnlyWhenTheHealthAppDeclaresASensitiveVersion() {
        assertFalse(WidgetPrivacyHelper.shouldShowPrivacy(context));
        HealthApp.install(context, HealthApp.CURRENT_VERSION, 0);
        assertFalse(WidgetPrivacyHelper.shouldShowPrivacy(context));
        HealthApp.install(context, HealthApp.CURRENT_VERSION, 2);
        assertTrue(WidgetPrivacyHelper.shouldShowPrivacy(context));
    }
}
