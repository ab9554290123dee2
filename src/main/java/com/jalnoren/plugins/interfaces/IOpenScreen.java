/*
 * Splash-ad provider contract: checkBanner filters configs, preloadOpenScreen loads one with a
 * callback, and isOpenScreenReady reports readiness; showOpenScreen takes a container and callback
 * but, unlike preload, no config.
 */
package com.jalnoren.plugins.interfaces;

import android.view.ViewGroup;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;

/**
 * 提供开屏广告的插件
 */
public interface IOpenScreen {
    /** 是否支持该配置（广告样式） */
    boolean checkBanner(AdConfigItemBean bean);

    void preloadOpenScreen(AdConfigItemBean bean, IPreloadOpenScreenCallback callback);

    boolean isOpenScreenReady();

    /** 把开屏广告放进 container */
    void showOpenScreen(ViewGroup container, IShowOpenScreenCallback callback);
}
