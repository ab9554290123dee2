/*
 * Serves interstitial ads (position "3", files under "infix/"), trying cached own ads first and
 * falling back to cached media ads. applyJsonConfig fills the own-ad config and the common and
 * specific-age media lists under two independent switches. initAdList loads all ads and both age
 * lists, then sorts allAds into own ads, all-age self ads and one-age self ads and merges each
 * group into its store. parseAds picks one ad from a cached list. onAdEmpty downloads the material
 * of an ad whose files are missing, and resetState also clears loaded.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 插屏广告加载策略：自有广告 + 第三方媒体广告混排，含 Self-Ad 降级。
 */
public class InfixAdStrategy extends AdStrategy {

    public InfixAdStrategy() {
        adName = "插屏";
        folderName = "infix/";
        setPosition("3");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adJsonBean) {
        // The own-ad and media switches are checked separately, so one JSON can fill the own-ad
        // config, the media lists, both or neither.
        if (ADUtil.isAdInfixOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            adConfig = buildAdConfig(adJsonBean.getAd());
        }
        if (ADUtil.isMediaInfixOpen()) {
            commonAds = parseAdList(adJsonBean.getCommon());
            specAgeAds = parseAdList(adJsonBean.getSpecage());
        }
    }

    @Override
    protected void preload() {
        // Unlike the banner slot, preloading runs without checking any switch, in the order own
        // ads, recommended ads, common ads.
        preloadAds();
        preloadRecommendAds();
        preloadCommonAds();
    }

    @Override
    protected void initAdList() {
        loadAllAds();
        loadAllAgeList();
        loadOneAgeList();
        // 按 adType 分类广告
        for (ADDetailBean itemAd : allAds) {
            // The if/else chain puts each ad in at most one group: an own ad never reaches the
            // self-ad checks, and an ad that matches no check is dropped.
            if (ADUtil.isAd(itemAd.getAdType())) {
                adList.add(itemAd);
            } else if (ADUtil.isAllAgeSelfAd(itemAd.getMediaType())) {
                allAgeSelfList.add(itemAd);
            } else if (ADUtil.isOneAgeSelfAd(itemAd.getMediaType())) {
                oneAgeSelfList.add(itemAd);
            }
        }
        // Merging comes after classification, so each group must be complete before it is written
        // into its store.
        mergeAdList(cacheKey, adList);
        mergeSelfAdList(allAgeList, allAgeSelfList);
        mergeSelfAdList(oneAgeList, oneAgeSelfList);
    }

    @Override
    public String getAdData() {
        String strADData = "";
        // When own ads are off, or on but yield an empty string, control falls through to the
        // media path.
        if (ADUtil.isAdInfixOpen()) {
            strADData = getInfixAd();
            if (!TextUtils.isEmpty(strADData)) {
                return strADData;
            }
        }
        return getMediaInfixAd();
    }

    private String getInfixAd() {
        String strADList = readCache(cacheKey);
        if (!TextUtils.isEmpty(strADList)) {
            return strADList;
        }
        return "";
    }

    private String getMediaInfixAd() {
        if (ADUtil.isMediaInfixOpen()) {
            return getCachedMediaAd();
        }
        return "";
    }

    @Override
    protected String parseAds(String strADList) {
        List<ADDetailBean> adDetailList = new Gson().fromJson(strADList, new TypeToken<List<ADDetailBean>>() {
        }.getType());
        for (ADDetailBean adDetailBean : adDetailList) {
            // A showable ad that is in its time range and under its frequency limit is recorded as
            // shown and returned. If it fails those checks but is a self ad for which
            // isSelfAdAvailable holds, it is returned without recordShown. For example, a first
            // own ad that is out of range and is not a self ad is skipped, and the next entry is
            // tried.
            if (isShowable(adDetailBean)) {
                if (isInTimeRange(adDetailBean) && isFrequencyOk(adDetailBean)) {
                    recordShown(adDetailBean);
                    return toMediaJson(adDetailBean);
                } else if (ADUtil.isSelfAd(adDetailBean.getAdType()) && isSelfAdAvailable(adDetailBean)) {
                    return toMediaJson(adDetailBean);
                }
            }
        }
        return "";
    }

    @Override
    public String toMediaJson(ADDetailBean adDetailBean) {
        ADMediaBean adMediaBean = new ADMediaBean();
        adMediaBean.setAdType(adDetailBean.getAdType());
        adMediaBean.setMediaAge(adDetailBean.getMediaAge());
        adMediaBean.setVertiserId(adDetailBean.getVertiserId());
        adMediaBean.setAppKey(getAppKey(adDetailBean));
        adMediaBean.setAppName(adDetailBean.getAppName());
        adMediaBean.setAppLink(adDetailBean.getOpenUrl());
        adMediaBean.setAppImagePath(getAppImagePath(adDetailBean));
        adMediaBean.setOpenType(adDetailBean.getOpenType());
        adMediaBean.setAdID(adDetailBean.getId());
        adMediaBean.setMediaType(adDetailBean.getMediaType());
        adMediaBean.setAppSize(adDetailBean.getAppSize());
        adMediaBean.setUpdateTime(adDetailBean.getUpdateTime());
        adMediaBean.setVideoType(adDetailBean.getVideoType());
        adMediaBean.setVideoTime(adDetailBean.getVideoTime());
        adMediaBean.setIqyId(adDetailBean.getIqyId());
        // The video URL comes from the getVideoUrl helper, not straight from the bean, the same
        // way the app key and image path come from their helpers.
        adMediaBean.setVideo(getVideoUrl(adDetailBean));
        adMediaBean.setImageWidth(adDetailBean.getImageWidth());
        adMediaBean.setImageHeight(adDetailBean.getImageHeight());
        adMediaBean.setClickUrl(adDetailBean.getClickUrl());
        adMediaBean.setExposureUrl(adDetailBean.getExposureUrl());
        adMediaBean.setIsSystemBrowser(adDetailBean.getIsSystemBrowser());
        /** 补充MediaBean字段 */
        adMediaBean.setIdent(adDetailBean.getIdent());
        adMediaBean.setShowNum(adDetailBean.getShowNum());
        String str = new Gson().toJson(adMediaBean);
        LogUtil.e(adName, "str = " + str);
        return str;
    }

    @Override
    protected void onAdEmpty(ADDetailBean adDetailBean) {
        // 素材没下载的自媒体：下载图片
        downloadAdResource(adDetailBean);
    }

    @Override
    protected void resetState() {
        super.resetState();
        // The base reset runs first, then loaded is cleared as well.
        loaded = false;
    }
}
