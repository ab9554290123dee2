/*
 * Counts a child's play time once per second and sends the app to a rest screen when the
 * parent-set play limit or sleep time is reached, or when an eye rest is requested. start reloads
 * limits from the parent-center key chain, carries over saved play seconds if the last exit was
 * still inside the rest window, and starts a TickHandler loop on the main-thread style Handler;
 * stopTime ends the loop and persists the seconds and the exit time. Play time and rest start go
 * to the key chain when a parent is logged in and to SpUtil otherwise, so reads and writes must
 * use the same split. Each tick checks, in this order, an eye-rest request, a scheduled tip, then
 * play-time counting.
 */
package com.jalnoren.plugin.timer.system;

import android.os.Handler;

import com.jalnoren.app.App;
import com.jalnoren.managers.TimerManager;
import com.jalnoren.plugins.pao.AlarmPao;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.plugins.pao.RestPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.DateUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PC_KeyChainUtils;
import com.jalnoren.utils.SpUtil;

/**
 * 功能描述：TimerSystem
 */
public class TimerSystem {

    /**
     * InstanceHolder is loaded only on the first call here, so the single TimerSystem is created
     * lazily without locking.
     */
    public static TimerSystem getInstance() {
        return InstanceHolder.instance;
    }

    //region 字段信息
    /** 时间缩放因子，玩耍时长上限会除以该值 */
    private int timeFactor = 1;

    /** 定时处理器 - 负责定时检测玩耍和休息时间 */
    private TickHandler tickHandler;
    /** 玩耍时长 - 单位:秒 */
    private int usedSeconds;
    /** 玩耍时长上限 - 单位:秒 */
    private int useLimit;
    /** 休息时长上限 - 单位:秒 */
    private int restLimit;
    /** 休息时长配置(分钟) - 家长中心读取 */
    private String restTimeConfig;
    /** 玩耍时长配置(分钟) - 家长中心读取 */
    private String useTimeConfig;
    /** 提示类型 - 0:无提示;1:早晨刷牙提示;2:晚饭提示;3:午睡提示 */
    private String tipType;
    /** 提示配置 */
    private String alarmEnabled, brushTime, eatTime, noonTime, sittingTip;
    /** 上次检测提示的时间 HH:mm:ss，开始计时时清空 */
    private String lastTipTime;

    //endregion

    //region 函数信息
    // --------------------------------------------------------------------------------------------------
    // 启动方法和函数
    // --------------------------------------------------------------------------------------------------
    public void init() {
        // For this channel nothing is loaded here; start still calls loadConfig on its own.
        if (ApkUtil.isDomesticChannelInternationalApp()) {
            return;
        }
        if (App.get().debug) {
            timeFactor = 1;
        }
        loadConfig();
    }

    /** 开始计时
     * 检查积攒的玩儿时长，检查休息时间是否结束
     */
    public void start() {
        // Reloading first means parent-center edits made since the last start take effect, and
        // addSavedUseTime needs the fresh restLimit.
        loadConfig();
        addSavedUseTime();
        // With lastTipTime cleared, the first tip check only matches a tip time equal to the
        // current second, so tips that fell while stopped are not shown late.
        lastTipTime = null;
        // Reusing the handler is fine because its start removes pending posts first, so repeated
        // start calls never run two tick loops at once.
        if (tickHandler == null) {
            tickHandler = new TickHandler();
        }
        tickHandler.start();
    }

    /** 停止计时
     * 存储已玩耍的时长
     * 存储本次退出的时间
     */
    public void stopTime() {
        if (ApkUtil.isInternationalApp()) {
            return;
        }
        LogUtil.e("TimerSystem stopTime");
        // Only a running timer is saved; the seconds are persisted before usedSeconds is zeroed so
        // they can be carried over by the next start.
        if (tickHandler != null) {
            tickHandler.stop();
            tickHandler = null;
            saveUseTime(usedSeconds + "");
            usedSeconds = 0;
            saveOutTime();
        }
    }

    /** 获取所有配置信息 */
    public void loadConfig() {
        // A stored "1" selects the weekday/weekend settings; any other value, including the
        // default "0", selects the daily ones.
        if ("1".equals(PC_KeyChainUtils.INSTANCE.getValues("PC_TimeSetting", "0"))) {
            loadWeekConfig();
        } else {
            loadDailyConfig();
        }
        // 将配置中的分钟数转换为秒数
        useLimit = IntegerUtil.str2Int(useTimeConfig, 20) * 60 / timeFactor;
        // Example: restTimeConfig "10" gives 600 seconds of rest.
        restLimit = IntegerUtil.str2Int(restTimeConfig, 3) * 60;
        //获得提示时间
        alarmEnabled = PC_KeyChainUtils.INSTANCE.getValues("PC_BabyAlarm", "0");
        // The ":00" suffix makes the stored HH:mm comparable with the HH:mm:ss string that
        // getTipType checks.
        brushTime = PC_KeyChainUtils.INSTANCE.getValues("PC_BrushTip", "07:30") + ":00";
        eatTime = PC_KeyChainUtils.INSTANCE.getValues("PC_EatTip", "18:00") + ":00";
        noonTime = PC_KeyChainUtils.INSTANCE.getValues("PC_NoonTip", "13:00") + ":00";
        sittingTip = PC_KeyChainUtils.INSTANCE.getValues("PC_SittingTip", "1");
    }

    /** 添加积攒的玩耍时长
     * 首先读取已玩时长 USE_TIME
     * 其次读取退出时间 USE_OUT_TIME
     * 如果距退出时间未超过休息时长就累加，否则清零
     */
    private void addSavedUseTime() {
        String savedUseTime;
        String savedOutTime;
        if (ParentCenterPao.isLogin()) {
            savedUseTime = PC_KeyChainUtils.INSTANCE.getValues("USE_TIME", "0");
            savedOutTime = PC_KeyChainUtils.INSTANCE.getValues("USE_OUT_TIME", "0");
        } else {
            savedUseTime = SpUtil.getString("USE_TIME", "0");
            savedOutTime = SpUtil.getString("USE_OUT_TIME", "0");
        }
        long curTime = System.currentTimeMillis() / 1000;
        // Example: saved "300", out time 1000, now 1100, restLimit 180: still inside the window,
        // so 300 seconds are added; at now 1300 the window is over and checkRestOver clears the
        // stored value instead.
        if (!"0".equals(savedUseTime) && !checkRestOver(savedOutTime, curTime)) {
            usedSeconds += IntegerUtil.str2Int(savedUseTime);
            LogPao.addGameLog("继续游戏时长 = " + usedSeconds, "123", 1);
            // The carried-over seconds now live in usedSeconds, so the stored copy is cleared to
            // avoid adding it twice.
            saveUseTime("0");
        }
    }

    /** 检查休息是否ok */
    public boolean checkRestOver(String savedOutTime, long curTime) {
        // Besides answering, this clears the stored play time when the rest window has passed, so
        // callers get that side effect too.
        if (isOutOfRestWindow(savedOutTime, curTime, restLimit)) {
            LogPao.addGameLog("清空游戏时长", "123", 1);
            saveUseTime("0");
            return true;
        }
        return false;
    }

    /**
     * Returns false only when curTime is at or after outTime and no more than limit seconds later.
     * Example outTime "1000", limit 180: curTime 1180 gives false, 1181 gives true, 999 gives
     * true; "0" parses to 0 so any current epoch time gives true.
     */
    public boolean isOutOfRestWindow(String outTime, long curTime, int limit) {
        // Starting at true means an outTime that is not a number counts as rest already over.
        boolean result = true;
        try {
            long out = Long.parseLong(outTime);
            result = !(curTime >= out && curTime - out <= limit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 保存退出时间
     * 无论用户是否登录，都要保存退出时间 USE_OUT_TIME
     */
    private void saveOutTime() {
        // Seconds since the epoch, the same unit addSavedUseTime compares against.
        long now = System.currentTimeMillis() / 1000;
        PC_KeyChainUtils.INSTANCE.setKeyData("USE_OUT_TIME", now + "");
        // The key chain copy is written in both cases; the SpUtil copy is added when logged out
        // because addSavedUseTime reads SpUtil then.
        if (!ParentCenterPao.isLogin()) {
            SpUtil.putString("USE_OUT_TIME", now + "");
        }
    }

    /** 是否是睡觉时间或玩耍时长已达上限 */
    private boolean shouldForceRest() {
        // Same as usedSeconds >= useLimit, so reaching the limit exactly already forces rest.
        return TimerManager.get().isSleepTime() || usedSeconds - useLimit >= 0;
    }

    public String getTipType() {
        // The field is reset on every call; TickHandler reads tipType right after hasTip to choose
        // the hint.
        tipType = "0";
        // With alarms off, lastTipTime is left untouched.
        if ("1".equals(alarmEnabled)) {
            String curTime = DateUtil.getCurHHmmss();
            // The else-if chain gives at most one tip per call, with the brushing tip taking
            // precedence.
            if (reached(brushTime, curTime)) {
                //刷牙提醒
                tipType = "1";
            } else if (reached(eatTime, curTime)) {
                //吃饭提醒
                tipType = "2";
            } else if (reached(noonTime, curTime)) {
                //子午觉提醒
                tipType = "3";
            }
            // Advanced on every call so the next check only looks at times after this second.
            lastTipTime = curTime;
        }
        return tipType;
    }

    /** 提示时间在上次检测之后、本次及之前（不必恰好有一次检测落在那一秒） */
    private boolean reached(String tipTime, String curTime) {
        // Zero-padded HH:mm:ss strings sort in time order. Example: last "07:29:59", current
        // "07:30:01", tip "07:30:00" is after last and not after current, so it fires though no
        // check fell on that exact second.
        return lastTipTime == null ? tipTime.equals(curTime)
                : tipTime.compareTo(lastTipTime) > 0 && tipTime.compareTo(curTime) <= 0;
    }

    /** 判断当前是否有定时提示 */
    public boolean hasTip() {
        // Each call advances lastTipTime, so a second call within the same second would no longer
        // see the tip just found.
        return !("0".equals(getTipType()));
    }

    /** 获取每日的配置 */
    private void loadDailyConfig() {
        // Defaults are 20 minutes of play and 3 minutes of rest.
        useTimeConfig = PC_KeyChainUtils.INSTANCE.getValues("PC_Daily_UseTime", "20");
        restTimeConfig = PC_KeyChainUtils.INSTANCE.getValues("PC_Daily_RestTime", "3");
    }

    /** 获取一周的配置 */
    private void loadWeekConfig() {
        // Weekend defaults are 45 and 30 minutes; weekday defaults are 15 and 10.
        boolean isWeekend = DateUtil.todayIsWeekend();
        if (isWeekend) {
            useTimeConfig = PC_KeyChainUtils.INSTANCE.getValues("PC_PR_Weekend_UseTime", "45");
            restTimeConfig = PC_KeyChainUtils.INSTANCE.getValues("PC_PR_Weekend_RestTime", "30");
        } else {
            useTimeConfig = PC_KeyChainUtils.INSTANCE.getValues("PC_PR_Weekday_UseTime", "15");
            restTimeConfig = PC_KeyChainUtils.INSTANCE.getValues("PC_PR_Weekday_RestTime", "10");
        }
    }

    /** 保存玩耍的时长 */
    private void saveUseTime(String value) {
        // Uses the same login split that addSavedUseTime reads with.
        if (ParentCenterPao.isLogin()) {
            PC_KeyChainUtils.INSTANCE.setKeyData("USE_TIME", value);
        } else {
            SpUtil.putString("USE_TIME", value);
        }
    }

    /** 是否在休息时间 */
    private boolean isRestActive() {
        // computeRestLeft returns -1 outside a rest and a positive count of seconds inside one, so
        // >= 0 means resting.
        return computeRestLeft() >= 0;
    }

    /** 开始休息，清零玩耍时长并展示休息界面 */
    private void startRest() {
        // Zeroing here means play counts from zero once the rest is over.
        usedSeconds = 0;
        RestPao.showRest();
    }

    /** 计算剩余休息时长，秒级 */
    private int computeRestLeft() {
        String startRestTime;
        if (ParentCenterPao.isLogin()) {
            startRestTime = PC_KeyChainUtils.INSTANCE.getValues("REST_START", "0");
        } else {
            startRestTime = SpUtil.getString("REST_START", "0");
        }
        // "0" means no rest start has been recorded.
        if (!"0".equals(startRestTime)) {
            long startTimes = Long.parseLong(startRestTime);
            long curTimes = System.currentTimeMillis() / 1000;
            // Example: start 1000, restLimit 600: now 1200 returns 400; now 1600 or now 999
            // returns -1.
            long endTimes = startTimes + restLimit;
            if (curTimes >= startTimes && curTimes < endTimes) {
                return (int) (endTimes - curTimes);
            }
        }
        return -1;
    }

    /** 获取休息时长
     * 以秒为单位
     * 如果不是休息时间，或休息结束，则返回值小于0
     */
    public int getRestRemaining() {
        // Reloading makes restLimit match today's settings before the remaining time is worked
        // out.
        loadConfig();
        int leftSeconds = computeRestLeft();
        if (leftSeconds >= 0) {
            return leftSeconds;
        }
        return -1;
    }

    /** 结束玩耍
     * 玩儿时长直接设置到上限
     */
    public void markLimitReached() {
        // On the next counted tick usedSeconds becomes useLimit + 1, so shouldForceRest starts a
        // rest.
        usedSeconds = useLimit;
    }

    /** 玩耍时长剩下10秒
     * 玩儿时长设置到上限前10秒
     */
    public void warnBeforeLimit() {
        // Example: useLimit 1200 sets 1190; after ten counted ticks usedSeconds is 1200 and rest
        // starts.
        usedSeconds = useLimit - 10;
    }

    /** 保存休息的开始时间 */
    private long saveRestStartTime() {
        // Returned so the eye-rest path can store the same start under a second key.
        long now = System.currentTimeMillis() / 1000;
        if (ParentCenterPao.isLogin()) {
            PC_KeyChainUtils.INSTANCE.setKeyData("REST_START", now + "");
        } else {
            SpUtil.putString("REST_START", now + "");
        }
        return now;
    }

    /**
     * Clears both the in-memory count and the stored copy so a later start carries nothing over.
     */
    public void resetUsedTime() {
        usedSeconds = 0;
        saveUseTime("0");
    }

    //endregion

    //region 静态类信息
    // --------------------------------------------------------------------------------------------------
    // 私有单例持有类
    // --------------------------------------------------------------------------------------------------

    private static class InstanceHolder {
        private static final TimerSystem instance = new TimerSystem();
    }

    //endregion

    //region 内部类信息

    /** 定时处理器 */
    private class TickHandler extends Handler implements Runnable {

        /**
         * The handler was built with Handler's no-argument constructor, so it runs on the looper
         * of the thread that called TimerSystem.start; stop first ensures only one loop is posted.
         */
        void start() {
            stop();
            post(this);
        }

        void stop() {
            // A null token removes every pending callback and message on this handler.
            removeCallbacksAndMessages(null);
        }

        /**
         * Posting the next tick first keeps the loop going whichever branch runs below, including
         * when a rest screen is shown.
         */
        @Override
        public void run() {
            //每秒检测一次
            postDelayed(this, 1000);

            // The flag is cleared so one request starts one rest; the start time is also kept
            // under EYE_REST_START in the key chain regardless of login.
            if (EyeRestManager.instance.isEyeRest()) {
                LogUtil.e("run1");
                EyeRestManager.instance.setEyeRest(false);
                long restStarTime = saveRestStartTime();
                PC_KeyChainUtils.INSTANCE.setKeyData("EYE_REST_START", restStarTime + "");
                startRest();
            } else if (hasTip()) {
                LogUtil.e("run2");
                AlarmPao.showHint(tipType);
            } else if (TimerManager.get().isUseTimeAct()) {
                //处于计时界面，累加玩耍时长
                usedSeconds++;
                LogUtil.e("run3" + usedSeconds);
                // 如果已经在休息时间内，则无法再玩耍
                // 此处展示休息界面
                if (isRestActive()) {
                    LogUtil.e("run4");
                    startRest();
                } else if (shouldForceRest()) {
                    // 如果玩耍时长超过上限 或者 睡眠时长 则进入休息状态
                    // 记录下休息开始时间
                    LogUtil.e("run5");
                    // A new start time is stored only here, so computeRestLeft counts a full
                    // restLimit from now.
                    saveRestStartTime();
                    startRest();
                }
            }
        }

    }

    //endregion

}
