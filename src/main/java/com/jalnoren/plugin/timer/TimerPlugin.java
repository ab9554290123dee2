/*
 * Initialises TimerManager when the plugin is created; starting and stopping the timer happen
 * elsewhere.
 */
package com.jalnoren.plugin.timer;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.managers.TimerManager;

/**
 * 计时插件：启动时读取时间设置（计时随 Main 的 onResume/onPause 开停）
 */
public class TimerPlugin extends BasePlugin {

    @Override
    public void onCreate() {
        TimerManager.get().init();
    }
}
