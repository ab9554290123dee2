/*
 * Static wrappers over android.util.Log that use the "jalnoren" tag unless a tag is given. Every
 * message passes through String.valueOf, so a null message logs as "null".
 */
package com.jalnoren.utils;

import android.util.Log;

import com.jalnoren.app.App;

/**
 * 日志
 */
public class LogUtil {
    private static final String TAG = "jalnoren";
    private static final String AD_TAG = "jalnoren_ad";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /** 调试用的临时日志 */
    public static void t(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 广告日志，level 越小越重要；测试设备等级不低于 level 时输出
     */
    public static void ad(String msg, int level) {
        App app = App.get();
        // Level 1 or below is always logged. Higher levels are logged only when App exists and its
        // testEquipmentLevel is at least level, so level 3 needs testEquipmentLevel 3 or more.
        if (level <= 1 || (app != null && app.testEquipmentLevel >= level)) {
            Log.i(AD_TAG, String.valueOf(msg));
        }
    }
}
