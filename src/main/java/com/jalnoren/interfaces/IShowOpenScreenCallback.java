/*
 * Lifecycle callbacks for showing a splash ad; only onRequest and onError promise a non-null name,
 * so the other handlers must accept null.
 */
package com.jalnoren.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 开屏广告展示的回调
 */
public interface IShowOpenScreenCallback {
    void onRequest(@NonNull String name);

    void onCreate(@Nullable String name);

    void onPass(@Nullable String name);

    void onClick(@Nullable String name);

    void onDismissed(@Nullable String name);

    void onLeaveApp(@Nullable String name);

    void onError(@NonNull String name, @NonNull String msg);
}
