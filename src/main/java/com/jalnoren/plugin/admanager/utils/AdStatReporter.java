/*
 * Static helpers for analytics events raised from plugin callbacks. The stat package has a class
 * with the same simple name, so imports must pick the right package.
 */
package com.jalnoren.plugin.admanager.utils;

import com.jalnoren.umeng.UmengAnalytics;

/**
 * 插件回调的统计（开屏请求、开屏错误、Banner 展示结果）
 */
public class AdStatReporter {

    public static void recordOpenScreenRequest(String name) {
        UmengAnalytics.get().sendEvent("ad_open_screen_request", name, true);
    }

    public static void recordOpenScreenError(String name, String errorMsg) {
        UmengAnalytics.get().sendEventWithMap("ad_open_screen_error", name, errorMsg, true);
    }

    public static void recordBannerShowResult(String result) {
        UmengAnalytics.get().sendEvent("ad_banner_show_result", result, true);
    }
}
