/*
 * Serves the MV recommendation slot (position "22", files under "mvre/") from cached media lists
 * only. applyJsonConfig fills the common and specific-age lists while the media switch is on. When
 * an ad's file is missing, onAdEmpty downloads its image and calls notifyLoaded whether the
 * download succeeds or fails. parseAds returns the first ad that passes isMvRecommendOk and
 * isSelfAdAvailable, without calling recordShown, and resetState also clears loaded.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * MV 推荐广告加载策略
 */
public class MvRecommendAdStrategy extends AdStrategy {

    public MvRecommendAdStrategy() {
        adName = "mv推荐";
        folderName = "mvre/";
        setPosition("22");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adJsonBean) {
        // Only media lists are loaded here, with no own-ad config, so getAdData serves only
        // cached media ads.
        if (ADUtil.isMediaMvReOpen()) {
            commonAds = parseAdList(adJsonBean.getCommon());
            specAgeAds = parseAdList(adJsonBean.getSpecage());
        }
    }

    @Override
    protected void preload() {
        // Recommended ads are preloaded before common ads, and no switch is checked here.
        preloadRecommendAds();
        preloadCommonAds();
    }

    @Override
    protected void onAdEmpty(ADDetailBean adDetailBean) {
        LogUtil.e(adName, "文件不存在");
        // 下载新图片
        downloadImage(adDetailBean, new AdCallback() {
            @Override
            public void onStart(ADDetailBean adDetailBean) {
                // 无需处理
            }

            @Override
            public void onDownloaded(ADDetailBean adDetailBean, DownloadInfo info) {
                LogUtil.e(adName, "图片下载完成 ＝ " + adDetailBean.getId());
                notifyLoaded();
            }

            @Override
            public void onDownloadFailed(ADDetailBean adDetailBean, DownloadInfo info) {
                LogUtil.e(adName, "图片下载失败");
                // Failure also calls notifyLoaded, so waiters are released even when no image
                // arrives.
                notifyLoaded();
            }
        });
    }

    @Override
    public String getAdData() {
        // With the media switch off, the slot returns an empty string even if a list is cached.
        if (ADUtil.isMediaMvReOpen()) {
            return getCachedMediaAd();
        }
        return "";
    }

    @Override
    public String parseAds(String strADList) {
        List<ADDetailBean> adDetailList = new Gson().fromJson(strADList,
                new TypeToken<List<ADDetailBean>>() {
                }.getType());
        for (ADDetailBean adDetailBean : adDetailList) {
            // The first entry that passes both checks wins, and when none passes the result is an
            // empty string.
            if (isMvRecommendOk(adDetailBean) && isSelfAdAvailable(adDetailBean)) {
                return toMediaJson(adDetailBean);
            }
        }
        return "";
    }

    @Override
    protected void resetState() {
        super.resetState();
        // The base reset runs first, then loaded is cleared as well.
        loaded = false;
    }
}
