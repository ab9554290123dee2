/*
 * Banner provider contract: checkBanner filters configs, while preloadBanner and createBannerView
 * take the same config and callback types, and the latter returns the view to attach.
 */
package com.jalnoren.plugins.interfaces;

import android.view.View;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;

/**
 * 提供 Banner 广告的插件
 */
public interface IBanner {
    /** 是否支持该配置（广告样式） */
    boolean checkBanner(AdConfigItemBean bean);

    void preloadBanner(AdConfigItemBean bean, IBannerCallback callback);

    /** 创建 Banner 视图，失败为 null */
    View createBannerView(AdConfigItemBean bean, IBannerCallback callback);
}
