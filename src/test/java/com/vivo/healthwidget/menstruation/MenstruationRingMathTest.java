package com.vivo.healthwidget.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vivo.healthwidget.menstruation.calc.CircleMathUtil;
import com.vivo.healthwidget.menstruation.helper.MenstruationViewModelHelper;
import com.vivo.healthwidget.menstruation.model.MenstruationCircleViewModel;
import com.vivo.healthwidget.menstruation.model.MenstruationInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A health-app row mapped to the ring; a 36-day cycle makes one day 10 degrees. */
@RunWith(RobolectricTestRunner.class)
public class MenstruationRingMathTest {
    private static final float DELTA = 0.01f;

    /** Period 5 days (50° less the 27° trim: 23°), window from day 18 for 9 days (76.5°, 63°), ovulation day 22. */
    private static MenstruationCircleViewModel ring(int type, int day, int periodDay, int windowDays) {
        MenstruationInfoModel info = new MenstruationInfoModel(type, day, periodDay, 22, 18, 5, windowDays, 36);
        return MenstruationViewModelHelper.INSTANCE.toViewModel(info);
    }

    @Test
    public void noRowOrNoCycleKeepsTheSettingModel() {
        assertEquals(new MenstruationCircleViewModel(), MenstruationViewModelHelper.INSTANCE.toViewModel(null));
        assertEquals(new MenstruationCircleViewModel(),
                MenstruationViewModelHelper.INSTANCE.toViewModel(new MenstruationInfoModel(3, 15, 2, 14, 10, 5, 10, 0)));
    }

    @Test
    public void arcsAreTrimmedAndShifted() {
        MenstruationCircleViewModel ring = ring(3, 19, 2, 9);
        assertFalse(ring.getSetting());
        assertEquals(3, ring.getDayType());
        assertEquals(2, ring.getDayOfValue());
        assertEquals(-90f, ring.getAuntFlowDaysStartAngle(), DELTA);
        assertEquals(23f, ring.getAuntFlowDaysSweepAngle(), DELTA);
        assertEquals(76.5f, ring.getOvulatoryStartAngle(), DELTA);
        assertEquals(63f, ring.getOvulatorySweepAngle(), DELTA);
        assertEquals(116.5f, ring.getOvulatoryDayAngle(), DELTA);
    }

    @Test
    public void periodDayMovesAlongThePeriodArc() {
        // day 3 of 5: 3/5 of the 23° arc from -90°
        assertEquals(-76.2f, ring(1, 3, 3, 9).getCurrentDayAngle(), DELTA);
        // the first day keeps its cycle-day angle (day 1: -80°), without the half-trim shift
        assertEquals(-80f, ring(1, 1, 1, 9).getCurrentDayAngle(), DELTA);
    }

    @Test
    public void betweenPeriodAndWindowTheDotMovesAcrossTheGap() {
        // from the period arc's end (-67°) to the window start (76.5°), 4 of the 13 days
        assertEquals(-67f + 143.5f * 4 / 13, ring(2, 9, 4, 9).getCurrentDayAngle(), DELTA);
    }

    @Test
    public void windowDaysMoveAlongTheWindowArc() {
        assertEquals(76.5f, ring(3, 18, 1, 9).getCurrentDayAngle(), DELTA);
        assertEquals(97.5f, ring(3, 20, 3, 9).getCurrentDayAngle(), DELTA);
        // a one-day window (10°, not trimmed) puts the dot in its middle
        assertEquals(-90f + 180 + 5, ring(3, 18, 1, 1).getCurrentDayAngle(), DELTA);
    }

    @Test
    public void afterTheWindowTheDotSitsInTheMiddleOfItsDay() {
        // 9 safe days over 139.5°..270° (14.5° each): day 3 ends at 183°, its middle is 175.75°
        assertEquals(175.75f, ring(4, 30, 3, 9).getCurrentDayAngle(), DELTA);
    }

    @Test
    public void circleMath() {
        assertEquals(50f, CircleMathUtil.INSTANCE.getPointX(50f, 10f, -90.0), DELTA);
        assertEquals(40f, CircleMathUtil.INSTANCE.getPointY(50f, 10f, -90.0), DELTA);
        assertEquals(60f, CircleMathUtil.INSTANCE.getPointX(50f, 10f, 0.0), DELTA);
        assertEquals(60f, CircleMathUtil.INSTANCE.getPointY(50f, 10f, 90.0), DELTA);
        assertEquals(0f, CircleMathUtil.INSTANCE.toStartAngle(7f, 28f), DELTA);
        assertEquals(-90f, CircleMathUtil.INSTANCE.toStartAngle(0f, 28f), DELTA);
        assertEquals(90f, CircleMathUtil.INSTANCE.toSweepAngle(7f, 28f), DELTA);
    }
}
