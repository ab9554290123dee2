/*
 * Forwards to the TimerSystem singleton, asking it to reset its used-time count.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.timer.system.TimerSystem;

/**
 * 计时插件的入口
 */
public class TimerPao {

    /** 清零已玩时长（新登录时） */
    public static void resetRestUseTime() {
        TimerSystem.getInstance().resetUsedTime();
    }
}
