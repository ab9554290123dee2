package com.jalnoren.managers;

/**
 * 游戏计时（防沉迷）的入口
 */
public class TimerManager {

    private static final TimerManager INSTANCE = new TimerManager();

    public static TimerManager get() {
        return INSTANCE;
    }

    public void startTime() {
    }

    public void stopTime() {
    }

    public boolean isSleepTime() {
        return false;
    }

    public boolean isUseTimeAct() {
        return false;
    }
}
