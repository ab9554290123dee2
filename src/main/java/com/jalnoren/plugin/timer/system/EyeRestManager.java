/*
 * Process-wide eye-rest flag behind a single instance; volatile, so a write on one thread is seen
 * by the timer's check on another.
 */
package com.jalnoren.plugin.timer.system;

/**
 * 护眼休息标记：置上后计时器下一次检测时进入休息
 */
public class EyeRestManager {

    public static final EyeRestManager instance = new EyeRestManager();

    private volatile boolean eyeRest;

    public boolean isEyeRest() {
        return eyeRest;
    }

    public void setEyeRest(boolean eyeRest) {
        this.eyeRest = eyeRest;
    }
}
