/*
 * Plugin lifecycle hooks and public entry points that forward to the AdManager and BannerAdManager
 * singletons. onCreate logs plugin status and then initializes ads, and onResume reports the time
 * spent away. The banner and open-screen methods pass their arguments straight through and return
 * the managers' results unchanged.
 */
package com.jalnoren.plugin.admanager;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.manager.AdManager;
import com.jalnoren.plugin.admanager.service.BannerAdManager;

/**
 * 广告管理插件：Main 创建时初始化广告（token、广告列表、开屏与 Banner 配置），回到应用时上报离开时长
 */
public class AdManagerPlugin extends BasePlugin {

    @Override
    public void onCreate() {
        AdManager.getInstance().logPluginStatus();
        AdManager.getInstance().init();
    }

    @Override
    public void onResume(Activity activity) {
        AdManager.getInstance().reportLeaveDuration();
    }

    /**
     * Returns AdManager's boolean for this location unchanged.
     */
    public boolean showBanner(int location) {
        return AdManager.getInstance().showBanner(location);
    }

    public void removeBanner() {
        BannerAdManager.getInstance().removeBanner();
    }

    public void removeAllBanner() {
        BannerAdManager.getInstance().removeAllBanners();
    }

    public boolean isStartupAdReady() {
        return AdManager.getInstance().isStartupAdReady();
    }

    public void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback) {
        AdManager.getInstance().showOpenScreen(container, callback);
    }
}
