/*
 * Posts a network check through UIUtil.postTaskSafely and reports the result to a BannerCallback.
 * The callback runs inside the posted task, not on the caller's thread.
 */
package com.jalnoren.plugin.admanager.service;

import com.jalnoren.plugin.admanager.callback.BannerCallback;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UIUtil;

/**
 * 广告插件加载前的网络检查（结果在主线程回调）
 */
public class AdNetworkChecker {

    private static final AdNetworkChecker INSTANCE = new AdNetworkChecker();

    public static AdNetworkChecker getInstance() {
        return INSTANCE;
    }

    public void checkNetwork(final BannerCallback callback) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                // The check is made when the task runs, not when checkNetwork is called.
                if (NetUtil.isNetActive()) {
                    callback.onComplete();
                } else {
                    callback.onFail("no network");
                }
            }
        });
    }
}
