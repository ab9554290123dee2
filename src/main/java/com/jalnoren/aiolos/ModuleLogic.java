/*
 * Singleton that records module statistics into module.cache. A parent ModuleCacheWriter gathers
 * params and writes them when no page is active. Each named module is timed from registerModule to
 * unregisterModule and appended as one JSON line. readCache turns the lines into a JSONArray and
 * clearCache empties the file. init must run first, because it sets the context and file that the
 * other calls use.
 */
package com.jalnoren.aiolos;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件统计：父组件（自定义分类等）的差异数据与各子组件的停留时长写入缓存文件，随上报提交
 */
class ModuleLogic {

    private Context context;

    private File cacheFile;

    private final ModuleCacheWriter parent = new ModuleCacheWriter();

    // 进入中的子组件及进入时间
    private final Map<String, Long> modules = new HashMap<>();

    private static class SingletonHolder {
        private static final ModuleLogic instance = new ModuleLogic();
    }

    private ModuleLogic() {
    }

    public static synchronized ModuleLogic getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) throws IOException {
        this.context = context;
        cacheFile = CacheFileStore.getCacheFile(context, "module.cache");
    }

    public void onForeground() {
        // The parent timer restarts only when ActiveCounter reports a first entry.
        if (ActiveCounter.isFirstEntry(context)) {
            parent.start();
        }
    }

    /**
     * 全部页面不可见时写入父组件数据
     */
    public void onBackground() {
        // Writes only when ActiveCounter reports no active page, so stopping one of several
        // visible pages writes nothing.
        if (!ActiveCounter.isActive(context)) {
            parent.writeModuleCache(context, cacheFile);
        }
    }

    public void onCleanup() {
    }

    public synchronized void registerModule(String moduleName) {
        // Registering a name that is already running restarts its timer.
        modules.put(moduleName, Clock.currentTimeSeconds());
    }

    public synchronized void unregisterModule(String moduleName) {
        Long start = modules.remove(moduleName);
        // An unknown or already ended name writes nothing.
        if (start == null) {
            return;
        }
        try {
            // The start time goes under eva and the seconds spent under eex: registered at 200 and
            // ended at 260 gives eva 200 and eex 60.
            JSONObject json = new JSONObject()
                    .put("mna", moduleName)
                    .put("eva", start)
                    .put("eex", Clock.currentTimeSeconds() - start);
            CacheFileStore.write(cacheFile, json.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, String value) {
        parent.putParam(key, value);
    }

    /**
     * 已上报，清空缓存文件
     */
    public void clearCache() throws IOException {
        CacheFileStore.clear(cacheFile);
    }

    /**
     * 缓存文件中的组件数据；没有时为 null
     */
    public JSONArray readCache() throws IOException, JSONException {
        ArrayList<String> lines = CacheFileStore.read(cacheFile);
        if (lines.isEmpty()) {
            // Returns null rather than an empty array when nothing is cached.
            return null;
        }
        JSONArray array = new JSONArray();
        for (String line : lines) {
            // A line that is not valid JSON throws JSONException, and the whole read fails.
            array.put(new JSONObject(line));
        }
        return array;
    }
}
