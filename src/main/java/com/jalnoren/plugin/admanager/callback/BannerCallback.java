/*
 * AdNetworkChecker calls onComplete when the network is active and onFail otherwise.
 */
package com.jalnoren.plugin.admanager.callback;

/**
 * 完成或失败
 */
public interface BannerCallback {
    void onComplete();

    void onFail(String errorMsg);
}
