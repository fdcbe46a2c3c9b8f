/*
 * Exercises the assistant notification SDK against the assistant that AssistantApp.install puts in
 * place. It covers start-up, the rules for enabling a type, the Jovi settings fallback, showing
 * and hiding an entity, failures reaching the TransferCallback, and the checker. Each test
 * installs the assistant afresh and clears SupportManager.initialized, so start reads the state
 * again. The io scheduler is swapped for a trampoline, so bus calls finish before sendToAssistant
 * returns.
 */
package com.vivo.assistant.vcorentsdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.vivo.assistant.AssistantApp;
import com.vivo.assistant.vcorentsdk.core.SdkInitializer;
import com.vivo.assistant.vcorentsdk.entity.CapsuleElement;
import com.vivo.assistant.vcorentsdk.entity.NewLockScreen;
import com.vivo.assistant.vcorentsdk.entity.VCoreNtVTO;
import com.vivo.assistant.vcorentsdk.sender.TransferCallback;
import com.vivo.assistant.vcorentsdk.sender.VCoreNtSender;
import com.vivo.assistant.vcorentsdk.sender.checker.VCoreNtChecker;
import com.vivo.assistant.vcorentsdk.template.ContentTemp01;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Response;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtomicNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Response> failures = new ArrayList<>();
    /**
     * Collects every response passed to the callback, whatever its action.
     */
    private final TransferCallback.Stub callback = new TransferCallback.Stub() {
        @Override
        public void onResponse(int action, Response response) {
            failures.add(response);
        }
    };

    @Before
    public void assistantInstalled() {
        // The bus's io thread runs its work at once, so the answers are there when a call returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Cleared so the next start reads the assistant's state again instead of keeping the
        // previous test's.
        SupportManager.initialized = false;
        AssistantApp.install(app);
    }

    @After
    public void resetHooks() {
        // Restores RxJava's own io scheduler so other test classes are unaffected.
        RxJavaPlugins.reset();
    }

    private void start() {
        SdkInitializer.init(app);
        // Runs whatever init queued on the main looper, so its results are in place before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpSetsTheBusUpAndReadsTheAssistantsState() {
        start();
        assertSame(app, BusConfig.getApplicationContext());
        assertTrue(SupportManager.isVCoreNtEnabled(1));
    }

    @Test
    public void enabledOnlyWithTheVersionThePermissionAndTheSwitches() {
        // With 1 as install's second argument, type 1 stays off. Reinstalling with 2 turns it on
        // once the looper idles, with no new start.
        AssistantApp.install(app, 1);
        start();
        assertFalse(SupportManager.isVCoreNtEnabled(1));
        AssistantApp.install(app, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SupportManager.isVCoreNtEnabled(1));

        // Without the permission, type 1 is off again.
        AssistantApp.setPermission(false);
        SupportManager.initialized = false;
        start();
        assertFalse(SupportManager.isVCoreNtEnabled(1));

        AssistantApp.setPermission(true);
        // This switch disables type 1 but leaves 256 on. The next switch then disables 256 as
        // well.
        AssistantApp.setSwitch(app, "superx_statusbar_notification", false);
        SupportManager.initialized = false;
        start();
        assertFalse(SupportManager.isVCoreNtEnabled(1));
        assertTrue(SupportManager.isVCoreNtEnabled(256));
        AssistantApp.setSwitch(app, "superx_notification_selector", false);
        SupportManager.initialized = false;
        start();
        assertFalse(SupportManager.isVCoreNtEnabled(256));

        // Removing the assistant turns 256 off once the looper idles, again with no new start.
        AssistantApp.uninstall(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SupportManager.isVCoreNtEnabled(256));
    }

    @Test
    public void withoutTheAssistantsAnswerTheJoviSettingsDecide() {
        // With no assistant, isJoviStateOn follows this secure setting: off while it is unset, on
        // once it is 1.
        AssistantApp.uninstall(app);
        start();
        assertFalse(JoviStateHelper.isJoviStateOn());
        Settings.Secure.putInt(app.getContentResolver(), "vivo.assistant.jovi.switch", 1);
        SupportManager.initialized = false;
        start();
        assertTrue(JoviStateHelper.isJoviStateOn());
    }

    @Test
    public void sendShowsTheReminderAndActionOneHidesIt() {
        start();
        VCoreNtSender.sendToAssistant(app, reminder().build(), callback);
        VCoreNtVTO shown = (VCoreNtVTO) AssistantApp.shown().get("medicine_7");
        // The locations reminder() sets reach the assistant unchanged.
        assertEquals(4369, shown.getLocations());
        // The template's colour as the assistant reads it: after the icon and four strings.
        Parcel parcel = Parcel.obtain();
        shown.getContentTemp().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The icon is read and dropped only to move past it, and the reads must follow the order
        // the template writes its fields in.
        parcel.readParcelable(Icon.class.getClassLoader());
        for (int i = 0; i < 4; i++) {
            parcel.readString();
        }
        // reminder() gives the template no colour, so this is the value it carries without one.
        assertEquals(0xff000000, parcel.readInt());
        parcel.recycle();

        // The same id with 1 as the third argument empties the shown map, which removes the
        // reminder.
        VCoreNtSender.sendToAssistant(app, new VCoreNtVTO.Builder("medicine_7", "health_widget", 1).build(), callback);
        assertTrue(AssistantApp.shown().isEmpty());
        // Successful sends report nothing to the callback.
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aFailedSendReachesTheCallback() {
        start();
        // This gives three failures in order. A priority of 0 and a null entity both fail the
        // checker. A send after the assistant is gone fails with some other message, so only its
        // flag is checked.
        VCoreNtSender.sendToAssistant(app, reminder().setPriority(0).build(), callback);
        VCoreNtSender.sendToAssistant(app, null, callback);
        AssistantApp.uninstall(app);
        VCoreNtSender.sendToAssistant(app, reminder().build(), callback);
        assertEquals(3, failures.size());
        assertFalse(failures.get(0).isSuccess());
        assertEquals("VCoreNtChecker failed", failures.get(0).getStringData());
        assertEquals("VCoreNtChecker failed", failures.get(1).getStringData());
        assertFalse(failures.get(2).isSuccess());
        assertTrue(AssistantApp.shown().isEmpty());
    }

    @Test
    public void theCheckerRefusesABadEntity() {
        // The reminder itself passes, so each builder below fails only through its one changed
        // value.
        assertTrue(VCoreNtChecker.isValid(reminder().build()));
        assertFalse(VCoreNtChecker.isValid(null));
        // The cases are a third argument of 2, an empty id, a null second argument, priority 7,
        // timeout 0, locations 0, no click intent, no template, template type 4, and a template
        // with only content.
        for (VCoreNtVTO.Builder bad : Arrays.asList(
                new VCoreNtVTO.Builder("medicine_7", "health_widget", 2),
                new VCoreNtVTO.Builder("", "health_widget", 1),
                new VCoreNtVTO.Builder("medicine_7", null, 1),
                reminder().setPriority(7),
                reminder().setTimeout(0),
                reminder().setLocations(0),
                reminder().setClickIntent(null),
                reminder().setContentTemp(null),
                reminder().setTempType(4),
                reminder().setContentTemp(new ContentTemp01.ContentTemp01Builder().setContent("08:00").build()))) {
            assertFalse(VCoreNtChecker.isValid(bad.build()));
        }
    }

    /** The medicine reminder's entity, as MedicineNtManager builds it. */
    private VCoreNtVTO.Builder reminder() {
        // The template, the capsule and the lock screen share this icon and click intent.
        Icon icon = Icon.createWithResource(app, android.R.drawable.star_on);
        PendingIntent click = PendingIntent.getActivity(app, 1, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        CapsuleElement capsule = new CapsuleElement();
        capsule.setTitle("08:00");
        capsule.setIcon(icon);
        capsule.setPendingIntent(click);
        NewLockScreen lockScreen = new NewLockScreen();
        lockScreen.setTitle("08:00");
        lockScreen.setIcon(icon);
        // The timeout is one hour ahead, since 3_600_000 ms is an hour. The third argument is 0,
        // where 1 hides the entity.
        return new VCoreNtVTO.Builder("medicine_7", "health_widget", 0)
                .setPriority(5).setTimeout(System.currentTimeMillis() + 3_600_000L).setLocations(4369)
                .setBgColor(0xFFFFFFFF).setSupportClickDisappear(true).setClickIntent(click)
                .setContentTemp(new ContentTemp01.ContentTemp01Builder().setIcon(icon).setTitle("Medicine")
                        .setContent("08:00").setImage(icon).build())
                .setTempType(1).setCapsule(capsule).setLockScreen(lockScreen);
    }
}
