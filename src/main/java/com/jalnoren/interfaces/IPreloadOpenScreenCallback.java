/*
 * Two callbacks for splash ad preloading: a request started and a failure, both with non-null
 * arguments.
 */
package com.jalnoren.interfaces;

import android.support.annotation.NonNull;

/**
 * 开屏广告预加载的回调
 */
public interface IPreloadOpenScreenCallback {
    void onRequest(@NonNull String name);

    void onError(@NonNull String name, @NonNull String errorMsg);
}
