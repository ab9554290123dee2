package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Cocos2d-x engine's native side (the engine is a host program and is not
 * rebuilt): keeps what the app hands the game — user defaults, notifications, the director's end —
 * so a run can show it, and runs GL-thread work on the main looper.
 */
public class Cocos2dxHelper {

    private static final Handler GL = new Handler(Looper.getMainLooper());

    public static final Map<String, String> userDefaults = new LinkedHashMap<>();
    public static final List<String> notifications = new ArrayList<>();
    public static boolean ended;

    public static void runOnGLThread(Runnable runnable) {
        GL.post(runnable);
    }

    /**
     * Kept only in memory here; Cocos2d-x writes it to shared preferences.
     */
    public static void setStringForKey(String key, String value) {
        userDefaults.put(key, value);
    }

    public static String getStringForKey(String key, String defaultValue) {
        String value = userDefaults.get(key);
        return value == null ? defaultValue : value;
    }

    public static void postNotification(String name) {
        notifications.add(name);
    }

    public static void end() {
        ended = true;
    }
}
