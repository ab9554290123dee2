/*
 * Image ad strategy for one position. It turns the position's ad JSON into three lists and gives
 * platform entries with no type the default type "ad". It preloads all three lists and picks the
 * first ready ad. getAdData returns the cached platform ad. It falls back to the cached self-media
 * ad only when that cache is empty and, for position "1", the self-media startup switch is on.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.google.gson.Gson;

/**
 * 图片广告加载策略（开屏 1、退屏 2）：广告平台的广告（类型照下发，如 thirdad，缺省 ad）优先，其次自媒体；
 * 开屏的自媒体受自媒体开关控制。展示由展示方记录为 "selfad_<点位>_<ident>"
 */
public class SelfImageAdStrategy extends AdStrategy {

    public SelfImageAdStrategy(String position) {
        adName = "图片广告" + position;
        folderName = "image" + position + "/";
        setPosition(position);
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adJsonBean) {
        adConfig = parseAdList(adJsonBean.getAd());
        // Only the platform list gets a default type, so later code sees a type on each entry of
        // this list.
        for (ADDetailBean bean : adConfig) {
            if (TextUtils.isEmpty(bean.getAdType())) {
                bean.setAdType("ad");
            }
        }
        commonAds = parseAdList(adJsonBean.getCommon());
        specAgeAds = parseAdList(adJsonBean.getSpecage());
    }

    @Override
    protected void preload() {
        preloadAds();
        preloadRecommendAds();
        preloadCommonAds();
    }

    @Override
    public String getAdData() {
        String data = readCache(cacheKey);
        // Positions other than "1" ignore the switch; for example, position "2" with an empty
        // cache falls back to self-media every time.
        boolean mediaOpen = !"1".equals(position) || ADUtil.isMediaStartUpOpen();
        return TextUtils.isEmpty(data) && mediaOpen ? getCachedMediaAd() : data;
    }

    /** 第一个素材已下载、在时间内、展示次数未到的 */
    @Override
    protected String parseAds(String strADList) {
        for (ADDetailBean bean : new Gson().fromJson(strADList, ADDetailBean[].class)) {
            // Gson parses the whole array and the first entry that passes all three checks wins;
            // for example, with entries [out of time range, ready], the second one is returned.
            if (!isNotReady(bean) && isInTimeRange(bean) && isFrequencyOk(bean)) {
                return toMediaJson(bean);
            }
        }
        return "";
    }
}
