/*
 * Preloads and shows open-screen ads through the plugin that AdPluginList names for an advertiser
 * type, and serves as the preload callback that logs request and error events and reports them
 * through AdStatReporter. The singleton keeps no state: preloadOpenScreen, isOpenScreenReady and
 * showOpenScreen each look the plugin up again by name, so they act on the same plugin only when
 * given the same advertiser type.
 */
package com.jalnoren.plugin.admanager.service;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.utils.AdStatReporter;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.UIUtil;

import org.jetbrains.annotations.NotNull;

public class OpenScreenManager implements IPreloadOpenScreenCallback {
    @Override
    public void onRequest(@NonNull String name) {
        LogUtil.ad("openScreen onRequest:" + name, 2);
        AdStatReporter.recordOpenScreenRequest(name);
    }

    @Override
    public void onError(@NotNull String name, @NotNull String errorMsg) {
        LogUtil.ad("openScreen onError:" + name, 2);
        AdStatReporter.recordOpenScreenError(name, errorMsg);
    }

    private static class Holder {
        private static final OpenScreenManager instance = new OpenScreenManager();
    }

    public static OpenScreenManager getInstance() {
        return OpenScreenManager.Holder.instance;
    }

    private OpenScreenManager() {
    }

    /**
     * 预加载开屏广告
     */
    public void preloadOpenScreen(final AdConfigItemBean bean) {
        if (bean == null) {
            return;
        }
        LogUtil.ad("open screen preload:" + bean.getAdvertiserType() + " " + bean.getAdFormat(), 1);
        String splashName = AdPluginList.getPluginName(bean.getAdvertiserType());
        IOpenScreen iSplashAd = null;
        try {
            // A lookup that throws is treated the same as a missing plugin.
            iSplashAd = (IOpenScreen) PluginUtil.INSTANCE.getPluginWithoutCheck(splashName);
        } catch (Exception e) {
        }
        if (iSplashAd == null) {
            LogUtil.ad("openscreen preload error:" + splashName + " null", 1);
            return;
        }
        final IOpenScreen finalSplashAd = iSplashAd;
        // This manager is passed as the callback, so the plugin's request and error events reach
        // onRequest and onError above.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                finalSplashAd.preloadOpenScreen(bean, OpenScreenManager.this);
            }
        });
    }

    /**
     * 广告是否加载成功
     */
    public boolean isOpenScreenReady(String name) {
        String splashName = AdPluginList.getPluginName(name);
        // Unlike preloading, this lookup uses getPlugin; a missing plugin reports not ready.
        IOpenScreen iSplashAd = (IOpenScreen) PluginUtil.INSTANCE.getPlugin(splashName);
        if (iSplashAd != null) {
            return iSplashAd.isOpenScreenReady();
        }
        return false;
    }

    /**
     * 展示广告
     */
    public void showOpenScreen(String name, ViewGroup container, IShowOpenScreenCallback callback) {
        String splashName = AdPluginList.getPluginName(name);
        IOpenScreen iSplashAd = (IOpenScreen) PluginUtil.INSTANCE.getPlugin(splashName);
        // With no plugin found nothing is shown, and this code never invokes the callback.
        if (iSplashAd != null) {
            iSplashAd.showOpenScreen(container, callback);
        }
    }
}
