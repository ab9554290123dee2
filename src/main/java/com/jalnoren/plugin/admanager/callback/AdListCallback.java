/*
 * onRequestRejected clears the cached token first, so the retry that subclasses implement in
 * onRetry runs without the old token.
 */
package com.jalnoren.plugin.admanager.callback;

import com.jalnoren.plugin.admanager.service.TokenManager;

/**
 * 广告列表请求被拒绝（token 失效）：丢掉缓存的 token，由 onRetry 重新请求
 */
public abstract class AdListCallback {

    public void onRequestRejected() {
        TokenManager.getInstance().clearToken();
        onRetry();
    }

    public abstract void onRetry();
}
