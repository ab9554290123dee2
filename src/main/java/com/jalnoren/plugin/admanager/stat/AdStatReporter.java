/*
 * Static helpers that each send one analytics event with a fixed event name. The reason or result
 * string is the value, and reportOpenScreen also passes the bean's advertiser type.
 */
package com.jalnoren.plugin.admanager.stat;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.umeng.UmengAnalytics;

/**
 * 广告配置与展示条件的统计（原因如 "无网络"、"开关关闭"）
 */
public class AdStatReporter {

    /** 开屏没有预加载的原因 */
    public static void reportOpenScreen(AdConfigItemBean bean, String reason) {
        // The bean must be non-null, because its advertiser type is read before sending.
        UmengAnalytics.get().sendEventWithMap("ad_open_screen_skip", bean.getAdvertiserType(), reason, true);
    }

    /** Banner 配置的请求结果 */
    public static void reportDomesticBanner(String result) {
        UmengAnalytics.get().sendEvent("ad_banner_config", result, true);
    }

    /** Banner 没有展示的原因 */
    public static void reportShowDomesticBannerFail(String reason) {
        UmengAnalytics.get().sendEvent("ad_banner_show_fail", reason, true);
    }
}
