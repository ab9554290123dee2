/*
 * Holds app-wide storage paths as static strings that stay null until Path.init runs with a
 * Context. The public and self directories end with "/" so file names can be appended directly.
 */
package com.jalnoren.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class C {

    /**
     * 存储路径（应用启动时设定）：PUBLIC_PATH 为各产品共用的目录，SELF_PATH 为本应用自己的目录，
     * 二者以 "/" 结尾
     */
    public static class Path {
        public static String PUBLIC_PATH;
        public static String SELF_PATH;
        public static String ICON_PATH;
        public static String WONDERLAND_APK_PATH;

        /**
         * Must run before any path is read. It can run again, and each call overwrites all four
         * fields.
         */
        static void init(Context context) {
            PUBLIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.jalnoren/";
            File self = context.getExternalFilesDir(null);
            // Falls back to the internal files directory when getExternalFilesDir returns null, so
            // SELF_PATH is never built from a null File.
            SELF_PATH = (self != null ? self : context.getFilesDir()).getAbsolutePath() + "/";
            // ICON_PATH and WONDERLAND_APK_PATH get no trailing "/", so callers add one before
            // appending child names.
            ICON_PATH = PUBLIC_PATH + "icon";
            WONDERLAND_APK_PATH = PUBLIC_PATH + "wonderland";
        }
    }
}
