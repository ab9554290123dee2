/*
 * Holds the key of one recommended app, plus a global flag for whether the recommendation screen
 * is showing.
 */
package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

/**
 * 小伙伴推荐的应用
 */
public class RecommendAppConfig {

    /** 推荐应用的界面是否在显示 */
    public static boolean isShowing;

    public final String appKey;

    RecommendAppConfig(String appKey) {
        this.appKey = appKey;
    }
}
