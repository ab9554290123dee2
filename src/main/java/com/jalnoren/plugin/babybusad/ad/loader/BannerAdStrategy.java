/*
 * Serves the game banner slot (position "17", files under "banner/") from a cached list of own
 * ads. Own-ad config is built from the JSON only while the banner switch is on and
 * ApkUtil.isDomesticChannelInternationalApp returns false. getAdData reads the string stored under
 * cacheKey through readCache. parseAds turns that string into ADDetailBean objects, and
 * toMediaJson serializes the first one that passes the showable, time-range and frequency checks
 * as an ADMediaBean. An empty string means no ad at every step, and picking an ad here does not
 * call recordShown.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Banner 广告加载策略
 */
public class BannerAdStrategy extends AdStrategy {

    public BannerAdStrategy() {
        adName = "游戏banner";
        folderName = "banner/";
        setPosition("17");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adJsonBean) {
        // When either check fails, adConfig is left unchanged, so this JSON gives a disabled
        // banner no own-ad config.
        if (ADUtil.isAdBannerOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            adConfig = buildAdConfig(adJsonBean.getAd());
        }
    }

    @Override
    protected void preload() {
        // Nothing is preloaded while the banner switch is off.
        if (ADUtil.isAdBannerOpen()) {
            preloadAds();
        }
    }

    @Override
    protected void initAdList() {
        loadAds();
    }

    @Override
    public String getAdData() {
        // The switch is checked again at read time, so a list that is already cached is ignored
        // once banners are turned off.
        if (ADUtil.isAdBannerOpen()) {
            String data = readCache(cacheKey);
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return "";
    }

    @Override
    protected String readCache(String key) {
        // An absent key reads as the empty default, which skips parsing.
        final String strADList = SpUtil.getString(key, "");
        if (!TextUtils.isEmpty(strADList)) {
            return parseAds(strADList);
        }
        return "";
    }

    @Override
    protected String parseAds(String strADList) {
        List<ADDetailBean> adDetailList = new Gson().fromJson(strADList,
                new TypeToken<List<ADDetailBean>>() {
                }.getType());
        // List order is priority: the first ad that passes all three checks wins, and when none
        // does the result is an empty string.
        for (ADDetailBean adDetailBean : adDetailList) {
            if (isShowable(adDetailBean) && isInTimeRange(adDetailBean) && isFrequencyOk(adDetailBean)) {
                return toMediaJson(adDetailBean);
            }
        }
        return "";
    }

    @Override
    protected void onAdEmpty(ADDetailBean adDetailBean) {
        // Banner 无需额外处理
    }

    @Override
    public String toMediaJson(ADDetailBean adDetailBean) {
        ADMediaBean adMediaBean = new ADMediaBean();
        adMediaBean.setIdent(adDetailBean.getIdent());
        adMediaBean.setShowNum(adDetailBean.getShowNum());
        adMediaBean.setAdType(adDetailBean.getAdType());
        adMediaBean.setMediaAge(adDetailBean.getMediaAge());
        adMediaBean.setVertiserId(adDetailBean.getVertiserId());
        // The app key and image path come from base helpers rather than raw fields, and the open
        // URL is stored as the app link.
        adMediaBean.setAppKey(getAppKey(adDetailBean));
        adMediaBean.setAppName(adDetailBean.getAppName());
        adMediaBean.setAppLink(adDetailBean.getOpenUrl());
        adMediaBean.setAppImagePath(getAppImagePath(adDetailBean));
        adMediaBean.setOpenType(adDetailBean.getOpenType());
        adMediaBean.setAdID(adDetailBean.getId());
        adMediaBean.setMediaType(adDetailBean.getMediaType());
        adMediaBean.setAppSize(adDetailBean.getAppSize());
        adMediaBean.setUpdateTime(adDetailBean.getUpdateTime());
        adMediaBean.setIsSystemBrowser(adDetailBean.getIsSystemBrowser());
        String str = new Gson().toJson(adMediaBean);
        LogUtil.e(adName, "str = " + str);
        return str;
    }
}
