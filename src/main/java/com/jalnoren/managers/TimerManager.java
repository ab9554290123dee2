/*
 * Singleton front for TimerSystem that starts and stops play timing, plus two checks: whether the
 * night-rest window covers the current time, and whether play time should count now.
 */
package com.jalnoren.managers;

import android.app.Activity;

import com.jalnoren.app.App;
import com.jalnoren.plugin.timer.system.TimerSystem;
import com.jalnoren.utils.DateUtil;
import com.jalnoren.utils.PC_KeyChainUtils;

/**
 * 游戏计时（防沉迷）的入口
 */
public class TimerManager {

    private static final TimerManager INSTANCE = new TimerManager();

    public static TimerManager get() {
        return INSTANCE;
    }

    /** 启动时读取时间设置 */
    public void init() {
        TimerSystem.getInstance().init();
    }

    public void startTime() {
        TimerSystem.getInstance().start();
    }

    public void stopTime() {
        TimerSystem.getInstance().stopTime();
    }

    /** 夜间休息打开且现在在睡觉到起床之间（HH:mm，可跨零点） */
    public boolean isSleepTime() {
        // Only the exact string "1" enables night rest; anything else, including null, returns
        // false.
        if (!"1".equals(PC_KeyChainUtils.INSTANCE.getValues("PC_NightRest"))) {
            return false;
        }
        // Keeps HH:mm from HH:mm:ss so plain string comparison works, since zero-padded times sort
        // in clock order.
        String now = DateUtil.getCurHHmmss().substring(0, 5);
        String sleep = PC_KeyChainUtils.INSTANCE.getValues("PC_SleepTime");
        String wake = PC_KeyChainUtils.INSTANCE.getValues("PC_WakeTime");
        // Same-day window, e.g. sleep 13:00 and wake 15:00 make 14:00 inside; equal times give an
        // empty window.
        if (sleep.compareTo(wake) <= 0) {
            return now.compareTo(sleep) >= 0 && now.compareTo(wake) < 0;
        }
        // Window across midnight, e.g. sleep 21:00 and wake 07:00 make 23:30 and 06:59 inside and
        // 07:00 outside.
        return now.compareTo(sleep) >= 0 || now.compareTo(wake) < 0;
    }

    /** Main 在前台时累计玩耍时长 */
    public boolean isUseTimeAct() {
        Activity cur = App.get().curActivity;
        // Reference comparison, so only the exact main activity instance counts, and a null
        // current activity never does.
        return cur != null && cur == App.get().mainActivity;
    }
}
