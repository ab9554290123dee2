/*
 * Singleton that hands out ABTest objects. init takes the same context, app key and channel as the
 * other modules but keeps none of them, so createTest only wraps the given guid in a new ABTest.
 */
package com.jalnoren.aiolos;

import android.content.Context;

/**
 * Description : AB 测试
 */
class ABTestFactory {

    private static class SingletonHolder {
        private static final ABTestFactory instance = new ABTestFactory();
    }

    private ABTestFactory() {
    }

    public static synchronized ABTestFactory getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) {
    }

    public ABTest createTest(String guid) {
        return new ABTest(guid);
    }
}
