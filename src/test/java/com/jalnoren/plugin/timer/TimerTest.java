package com.jalnoren.plugin.timer;

import android.os.SystemClock;

import com.jalnoren.plugin.timer.system.EyeRestManager;
import com.jalnoren.plugin.timer.system.TimerSystem;
import com.jalnoren.plugins.pao.AlarmPao;
import com.jalnoren.plugins.pao.RestPao;
import com.jalnoren.plugins.pao.TimerPao;
import com.jalnoren.utils.DateUtil;
import com.jalnoren.utils.PC_KeyChainUtils;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The absent rest and alarm plugins' doors are shadowed to see what the timer asks of them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jalnoren.plugins.pao", "com.jalnoren.plugin.timer.system"},
        shadows = {TimerTest.ShadowRestPao.class, TimerTest.ShadowAlarmPao.class})
public class TimerTest {

    static final List<String> asked = new ArrayList<>();

    @Implements(RestPao.class)
    public static class ShadowRestPao {
        @Implementation
        protected static void showRest() {
            asked.add("rest");
        }
    }

    @Implements(AlarmPao.class)
    public static class ShadowAlarmPao {
        @Implementation
        protected static void showHint(String type) {
            asked.add("hint" + type);
        }
    }

    private static final TimeZone zone = TimeZone.getDefault();
    private static final PC_KeyChainUtils PC = PC_KeyChainUtils.INSTANCE;

    @Before
    public void dailyLimitOfOneMinute() {
        asked.clear();
        SystemClock.setCurrentTimeMillis(1_000_000_000L);
        for (String key : new String[]{"PC_User", "PC_TimeSetting", "PC_NightRest", "PC_BabyAlarm"}) {
            PC.setKeyData(key, "");
        }
        PC.setKeyData("PC_Daily_UseTime", "1");
        PC.setKeyData("PC_Daily_RestTime", "3");
        EyeRestManager.instance.setEyeRest(false);
        TimerSystem.getInstance().resetUsedTime();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets the wall clock the app reads (HH:mm:ss) to the given time of day. */
    private static void clockAt(String time) {
        long target = LocalTime.parse(time).toSecondOfDay() * 1000L + 500;
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(target - System.currentTimeMillis(), 86_400_000L), "T"));
    }

    private static void seconds(int n) {
        idleMainLooper(n, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void playTimeCountsWhileMainIsInFrontAndSurvivesAPause() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        seconds(29);
        main.pause();
        seconds(100);
        main.resume();
        seconds(28);
        assertEquals(List.of(), asked);
        idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of("rest"), asked);
        assertEquals(String.valueOf(SystemClock.uptimeMillis() / 1000), SpUtil.getString("REST_START", "0"));
    }

    @Test
    public void weekdayAndWeekendLimitsApplyWhenSet() {
        PC.setKeyData("PC_TimeSetting", "1");
        PC.setKeyData("PC_PR_Weekday_UseTime", DateUtil.todayIsWeekend() ? "9" : "2");
        PC.setKeyData("PC_PR_Weekend_UseTime", DateUtil.todayIsWeekend() ? "2" : "9");
        Robolectric.buildActivity(Main.class).setup();
        seconds(118);
        assertEquals(List.of(), asked);
        seconds(1);
        assertEquals(List.of("rest"), asked);
    }

    @Test
    public void sleepTimeAsksRestAtOnceAndAgainUntilTheRestIsOver() {
        PC.setKeyData("PC_NightRest", "1");
        PC.setKeyData("PC_SleepTime", "21:00");
        PC.setKeyData("PC_WakeTime", "07:00");
        clockAt("06:59:50");
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        seconds(1);
        assertEquals(List.of("rest", "rest"), asked);
        clockAt("07:00:10");
        seconds(178);
        assertEquals(180, asked.size());
        seconds(10);
        main.pause();
        assertEquals(180, asked.size());
        assertEquals("10", SpUtil.getString("USE_TIME", ""));
    }

    @Test
    public void alarmHintsComeAtTheirTimesEvenIfNoTickHitsTheSecond() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup().pause();
        PC.setKeyData("PC_BabyAlarm", "1");
        PC.setKeyData("PC_BrushTip", "07:30");
        PC.setKeyData("PC_NoonTip", "13:00");
        clockAt("07:29:59");
        main.resume();
        idleMainLooper();
        clockAt("07:30:01");
        seconds(1);
        seconds(1);
        main.pause();
        clockAt("13:00:00");
        main.resume();
        idleMainLooper();
        assertEquals(List.of("hint1", "hint3"), asked);
        EyeRestManager.instance.setEyeRest(true);
        seconds(1);
        assertFalse(EyeRestManager.instance.isEyeRest());
        assertEquals(List.of("hint1", "hint3", "rest"), asked);
        assertEquals(SpUtil.getString("REST_START", ""), PC.getValues("EYE_REST_START"));
    }

    @Test
    public void restRemainingWarningAndReset() {
        Robolectric.buildActivity(Main.class).setup();
        seconds(30);
        TimerPao.resetRestUseTime();
        seconds(59);
        TimerSystem.getInstance().warnBeforeLimit();
        seconds(9);
        assertEquals(List.of(), asked);
        assertEquals(-1, TimerSystem.getInstance().getRestRemaining());
        seconds(1);
        assertEquals(List.of("rest"), asked);
        assertEquals(180, TimerSystem.getInstance().getRestRemaining());
        seconds(60);
        assertEquals(120, TimerSystem.getInstance().getRestRemaining());
    }
}
