/*
 * Converts one hand-built TrackerReport into a SleepBean with SleepExtensions.toSleepBean and
 * checks the mapped fields. Each expected epoch value is START plus the report's seconds times
 * 1000. The device id is read from the secure ANDROID_ID setting, so that setting is written
 * before the conversion.
 */
package com.vivo.healthwidget.sleep.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.Settings;

import com.seltalor.audio.sleeptracker.OsahsRiskLevel;
import com.seltalor.audio.sleeptracker.SleepStage;
import com.seltalor.audio.sleeptracker.SnoreStruct;
import com.seltalor.audio.sleeptracker.TrackerReport;
import com.vivo.healthwidget.sleep.bean.SleepBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** The SDK's report becomes the health app's SleepBean: spans from seconds after the start to epoch ms. */
@RunWith(RobolectricTestRunner.class)
public class TrackerReportToSleepBeanTest {
    private static final long START = 1_700_000_000_000L;

    /**
     * The public fields are filled directly, and the times are doubles, so fractional seconds can
     * be tested.
     */
    private static SleepStage stage(SleepStage.Stage event, double begin, double end) {
        SleepStage stage = new SleepStage();
        stage.event = event;
        stage.beginTs = begin;
        stage.endTs = end;
        return stage;
    }

    @Test
    public void convertsTimesListsAndCounts() {
        Application app = RuntimeEnvironment.getApplication();
        // Written before the conversion because the bean's device id must equal this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone");
        TrackerReport report = new TrackerReport();
        report.startRecordTime = new Date(START);
        // Sleep starts one minute after recording begins, and the bean's enter time follows this
        // value rather than startRecordTime.
        report.startSleepTime = new Date(START + 60_000);
        report.wakeTime = new Date(START + 8 * 3_600_000);
        report.sleepStageList = new ArrayList<>();
        // Ends at 1800.5 s, so the half second must survive as START + 1,800,500 ms.
        report.sleepStageList.add(stage(SleepStage.Stage.LIGHTSLEEP, 60, 1800.5));
        report.sleepStageList.add(stage(SleepStage.Stage.DEEPSLEEP, 1800.5, 3600));
        // A second light span makes the light count 2. There is no awake stage, so the awake list
        // stays null.
        report.sleepStageList.add(stage(SleepStage.Stage.LIGHTSLEEP, 3600, 4000));
        report.snoreShowList = new ArrayList<>();
        // 100 to 102.5 s becomes an exit time of START + 102,500 ms.
        report.snoreShowList.add(new SnoreStruct(100f, 102.5f, "snore.aac"));
        report.osahsRiskLevel = OsahsRiskLevel.MEDIUM;
        report.osahsCount = 3;
        report.snoreDuration = 12.5f;

        SleepBean bean = SleepExtensions.toSleepBean(report, app, "");

        // 36 characters is the length of a UUID in its usual hyphenated text form.
        assertEquals(36, bean.getUuid().length());
        assertEquals("phone", bean.getDeviceId());
        assertEquals(START + 60_000, bean.getEnterTime());
        assertEquals(START + 8 * 3_600_000, bean.getExitTime());
        assertEquals(2, bean.getLightSleepTime());
        assertEquals(START + 1_800_500, bean.getLightSleepList().get(0).getExitTime());
        assertEquals(START + 1_800_500, bean.getDeepSleepList().get(0).getEnterTime());
        assertNull(bean.getAwakeSleepList());
        assertEquals(START + 102_500, bean.getSnoreSleepList().get(0).getExitTime());
        assertEquals("snore.aac", bean.getSnoreSleepList().get(0).getPath());
        assertNull(bean.getApnoeaSleepList());
        // MEDIUM maps to 2.
        assertEquals(2, bean.getBreathBreakingRiskLevel());
        assertEquals(3, bean.getSleepBreathingTimes());
        // 12.5 s of snoring is stored as 12,500 ms.
        assertEquals(12_500, bean.getSnoreDuration());
    }
}
