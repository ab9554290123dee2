/*
 * Base for modules that keep string params in a map. Subclasses decide which keys putParam accepts
 * and which survive clearParams, and they write the map to a cache file. start resets the clock
 * that getDuration measures from.
 */
package com.jalnoren.aiolos;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 组件：收集接受的缓存项，写入缓存文件
 */
abstract class BaseModule {

    protected Map<String, String> params = new HashMap<>();

    /**
     * Also set at construction, so getDuration is valid before start is ever called.
     */
    private long startTime = Clock.currentTimeSeconds();

    /**
     * 开始计时（回到前台）
     */
    public void start() {
        startTime = Clock.currentTimeSeconds();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return Clock.currentTimeSeconds() - startTime;
    }

    public synchronized void putParam(String key, String value) {
        // Keys the subclass does not accept are dropped without notice.
        if (isAccepted(key)) {
            params.put(key, value);
        }
    }

    /**
     * 清除非持久化的缓存项
     */
    public synchronized void clearParams() {
        // Removal goes through the iterator; removing through the map inside this loop would throw
        // ConcurrentModificationException.
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
            if (!isPersistent(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * 把收集的内容写入缓存文件
     */
    public abstract void writeModuleCache(Context context, File cacheFile);

    protected abstract boolean isAccepted(String key);

    protected abstract boolean isPersistent(String key);
}
