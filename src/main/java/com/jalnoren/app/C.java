package com.jalnoren.app;

import android.os.Environment;

/**
 * 常量
 */
public class C {

    /**
     * 存储路径：PUBLIC_PATH 为各产品共用的目录，SELF_PATH 为本应用自己的目录（均以 "/" 结尾）
     */
    public static class Path {
        public static final String PUBLIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.jalnoren/";
        public static final String SELF_PATH = App.get().getExternalFilesDir(null).getAbsolutePath() + "/";
        public static final String ICON_PATH = PUBLIC_PATH + "icon";
        public static final String WONDERLAND_APK_PATH = PUBLIC_PATH + "wonderland";
    }
}
