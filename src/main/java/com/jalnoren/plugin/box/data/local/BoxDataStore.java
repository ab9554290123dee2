/*
 * Stores small strings as one UTF-8 file per key under PUBLIC_PATH/box, through a single shared
 * instance. Reads and writes are synchronized on that instance, so calls within one process do not
 * interleave. A missing file or a read error gives "", and a write error is only logged, so
 * callers cannot tell a failed save from a successful one.
 */
package com.jalnoren.plugin.box.data.local;

import com.jalnoren.app.C;
import com.jalnoren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 宝箱数据：存放在各产品共用的目录 PUBLIC_PATH/box/ 下，每个键一个文件，同系列应用共享
 */
public class BoxDataStore {

    private static final BoxDataStore INSTANCE = new BoxDataStore();

    public static BoxDataStore getInstance() {
        return INSTANCE;
    }

    private File dir() {
        return new File(C.Path.PUBLIC_PATH, "box");
    }

    public void init() {
        dir().mkdirs();
    }

    /** 没有时为 "" */
    public synchronized String getString(String key) {
        File file = new File(dir(), key);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            LogUtil.e(e);
            return "";
        }
    }

    public synchronized void putString(String key, String value) {
        try {
            // The directory is created again before each write in case it was removed after init.
            dir().mkdirs();
            Files.write(new File(dir(), key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    public String getNewAppJson() {
        return getString("NEW_APP_JSON");
    }

    public void saveNewAppJson(String json) {
        putString("NEW_APP_JSON", json);
    }

    public String getIconJson() {
        return getString("ICON_JSON");
    }

    public void saveIconJson(String json) {
        putString("ICON_JSON", json);
    }
}
