package com.jalnoren.plugins.pao;

import android.view.ViewGroup;

import com.jalnoren.interfaces.IShowOpenScreenCallback;

/**
 * 广告管理插件的入口
 */
public class AdManagerPao {

    /** 展示 Banner，location 0 跟随屏幕、1 左侧、2 居中 */
    public static boolean showBanner(int location) {
        return false;
    }

    public static void removeBanner() {
    }

    public static void removeAllBanner() {
    }

    public static boolean isStartupAdReady() {
        return false;
    }

    /** 把开屏广告放进 container */
    public static void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback) {
    }
}
