/*
 * Eagerly created singleton in another package that forwards each call to the Aiolos facade.
 */
package com.jalnoren.analytics;

import com.jalnoren.aiolos.Aiolos;

/**
 * Aiolos 统计
 */
public class AiolosAnalytics {

    private static final AiolosAnalytics instance = new AiolosAnalytics();

    public static AiolosAnalytics get() {
        return instance;
    }

    public void recordEvent(String eventId) {
        Aiolos.getInstance().recordEvent(eventId);
    }

    public void recordEvent(String eventId, String arg1) {
        // Goes through the two-argument form, which sends an empty arg2.
        Aiolos.getInstance().recordEvent(eventId, arg1);
    }

    public void recordEvent(String eventId, String arg1, String arg2) {
        Aiolos.getInstance().recordEvent(eventId, arg1, arg2);
    }

    /**
     * 设置自定义分类；value 为空时清除该分类
     */
    public void setCS(String key, String value) {
        Aiolos.getInstance().setCS(key, value);
    }
}
