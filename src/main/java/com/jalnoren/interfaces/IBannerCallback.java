/*
 * Callbacks a banner ad reports through, each keyed by ad name, plus two name-less variants for
 * exposure and error.
 */
package com.jalnoren.interfaces;

/**
 * Banner 广告插件的回调，name 为广告名称
 */
public interface IBannerCallback {
    void onRequest(String name);

    void onCreate(String name);

    void onExposure(String name);

    void onClick(String name);

    void onLeaveApp(String name);

    void onDismiss(String name);

    void onError(String name, String code);

    void onExposureDG();

    void onErrorDG(String errorMsg);
}
