/*
 * Static front for the ad-manager plugin found under NAME. Each method fetches and casts the
 * plugin through PluginUtil on every call. When it is missing, the boolean queries return false
 * and the other calls do nothing, so callers need no null check of their own.
 */
package com.jalnoren.plugins.pao;

import android.view.ViewGroup;

import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.AdManagerPlugin;
import com.jalnoren.utils.PluginUtil;

/**
 * 广告管理插件的入口
 */
public class AdManagerPao {

    public static final String NAME = "PluginAdManager";

    private static AdManagerPlugin plugin() {
        return (AdManagerPlugin) PluginUtil.INSTANCE.getPlugin(NAME);
    }

    /** 展示 Banner，location 0 跟随屏幕、1 左侧、2 居中 */
    public static boolean showBanner(int location) {
        // The && short-circuits, so plugin().showBanner runs only after a non-null lookup.
        return plugin() != null && plugin().showBanner(location);
    }

    public static void removeBanner() {
        if (plugin() != null) {
            plugin().removeBanner();
        }
    }

    public static void removeAllBanner() {
        if (plugin() != null) {
            plugin().removeAllBanner();
        }
    }

    public static boolean isStartupAdReady() {
        return plugin() != null && plugin().isStartupAdReady();
    }

    /** 把开屏广告放进 container */
    public static void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback) {
        if (plugin() != null) {
            plugin().showOpenScreen(container, callback);
        }
    }
}
