/*
 * Receives the results of AdConfigLoader.loadAdConfig. On success the startup list arrives before
 * the banner list, and every failure path goes to onBannerFail.
 */
package com.jalnoren.plugin.admanager.callback;

import com.jalnoren.bean.AdConfigItemBean;

import java.util.List;

/**
 * 第三方广告配置的请求结果
 */
public interface AdConfigCallback {
    void onStartupSuccess(List<AdConfigItemBean> list);

    void onBannerSuccess(List<AdConfigItemBean> list);

    void onBannerFail(String error);
}
