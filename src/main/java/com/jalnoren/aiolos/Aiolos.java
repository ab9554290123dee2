/*
 * Public facade whose calls all forward to the AiolosCore singleton, so init must run before any
 * other call. onStart and onStop also adjust ActiveCounter before they start or pause the modules.
 * App calls them from each Activity's start and stop callbacks.
 */
package com.jalnoren.aiolos;

import android.content.Context;

/**
 * Description : 对外入口
 */
public class Aiolos {

    private static class SingletonHolder {
        private static final Aiolos instance = new Aiolos();
    }

    private Aiolos() {
    }

    /**
     * The holder class makes creation lazy and thread-safe without a lock.
     */
    public static Aiolos getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) {
        AiolosCore.getInstance().init(context, appKey, channel);
    }

    /**
     * 页面可见：计入活跃数并启动各模块
     */
    public void onStart() {
        ActiveCounter.acquire();
        AiolosCore.getInstance().startModules();
    }

    /**
     * 页面不可见：计入活跃数并暂停各模块（全部不可见时结束本次 session）
     */
    public void onStop() {
        ActiveCounter.release();
        AiolosCore.getInstance().pauseModules();
    }

    /**
     * 退出：上报数据后回调 listener（最迟 3 s）
     */
    public void onExit(IOnExitListener listener) {
        AiolosCore.getInstance().onExit(listener);
    }

    public boolean isDebug() {
        return AiolosCore.getInstance().isDebug();
    }

    public void recordEvent(String eventId) {
        AiolosCore.getInstance().recordEvent(eventId);
    }

    public void recordEvent(String eventId, String arg1) {
        // The one-argument form passes an empty string as arg2, not null.
        AiolosCore.getInstance().recordEvent(eventId, arg1, "");
    }

    public void recordEvent(String eventId, String arg1, String arg2) {
        AiolosCore.getInstance().recordEvent(eventId, arg1, arg2);
    }

    /**
     * 设置自定义分类（bym、bsx、bag、tag、uct…）
     */
    public void setCS(String key, String value) {
        AiolosCore.getInstance().setCustomValue(key, value);
    }
}
