/*
 * Serves the MV-screen ad (position "16", files under "mv/"), whose material arrives as a zip. The
 * readiness hooks are overridden: isNotReady requires every listed material file to exist on disk,
 * and hasAdZip requires a non-empty zip address. onAdEmpty then downloads and unzips the zip
 * before calling notifyLoaded. getAdData returns the first cached ad that is showable, in its time
 * range and material-ready, and that still has materials after removing download entries whose app
 * is installed. toMediaJson hands the result out as a LocalADBean that points at the unpacked
 * folder.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.LocalADBean;
import com.jalnoren.bean.MaterialBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

/**
 * MV 界面广告加载策略
 */
public class MvPasterAdStrategy extends AdStrategy {

    public MvPasterAdStrategy() {
        adName = "mv界面广告";
        folderName = "mv/";
        setPosition("16");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adJsonBean) {
        if (ADUtil.isAdMvPasterOpen() && !ApkUtil.isDomesticChannelInternationalApp()) {
            adConfig = buildAdConfig(adJsonBean.getAd());
        }
    }

    @Override
    protected void preload() {
        // Preloading runs without checking the MV switch; the switch is only checked in
        // applyJsonConfig and getAdData.
        preloadAds();
    }

    @Override
    protected void onAdEmpty(ADDetailBean adDetailBean) {
        // Downloads the ad zip, unzips it, and then calls notifyLoaded. A failed download still
        // calls notifyLoaded so that waiters are not left hanging. A failed unzip never reaches
        // onComplete; unzipAd itself then ends the load.
        downloadFile(adDetailBean, adDetailBean.getAdZip(), new AdCallback() {
            @Override
            public void onStart(ADDetailBean adDetailBean) {
                // 无需处理
            }

            @Override
            public void onDownloaded(ADDetailBean adDetailBean, DownloadInfo info) {
                LogUtil.e(adName, "info.path ==" + info.path);
                unzipAd(info.path, adDetailBean, new AdCompleteCallback() {
                    @Override
                    public void onComplete(ADDetailBean adDetailBean) {
                        LogUtil.e(adName, "解压成功");
                        // onUnzipSuccess runs before notifyLoaded, so anything woken by the notify
                        // sees the post-unzip step already done.
                        onUnzipSuccess(adDetailBean);
                        notifyLoaded();
                    }
                });
            }

            @Override
            public void onDownloadFailed(ADDetailBean adDetailBean, DownloadInfo info) {
                notifyLoaded();
            }
        });
    }

    /**
     * 判断素材是否准备完毕
     */
    private boolean isMaterialReady(ADDetailBean adDetailBean) {
        // An ad counts as ready only when every material file exists and isUnpacked returns true.
        // Any exception thrown during the checks is treated as not ready.
        try {
            // Both checks run on every call, because the results are stored before they are
            // combined; isUnpacked is still called when materials are missing.
            boolean materialsExist = hasMaterials(adDetailBean);
            boolean unpacked = isUnpacked(adDetailBean);
            return materialsExist && unpacked;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断素材是否存在
     */
    private boolean hasMaterials(ADDetailBean adDetailBean) {
        List<MaterialBean> mvMaterialList = adDetailBean.getMvMaterialList();
        // A null or empty material list counts as missing, so an ad without materials is never
        // ready.
        if (mvMaterialList != null && mvMaterialList.size() > 0) {
            for (MaterialBean imageMaterialBean : mvMaterialList) {
                if (!checkMaterialFile(adDetailBean, imageMaterialBean)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断素材文件是否有效
     *
     * @param materialBean 单个素材文件
     */
    private boolean checkMaterialFile(ADDetailBean adDetailBean, MaterialBean materialBean) {
        String filePath;
        // Position "1" maps to pre_paster and "2" to pause_paster. Any other value, including null
        // (since "1".equals(null) is false), maps to bg_paster.
        if ("1".equals(materialBean.getPosition())) {
            filePath = "pre_paster";
        } else if ("2".equals(materialBean.getPosition())) {
            filePath = "pause_paster";
        } else {
            filePath = "bg_paster";
        }
        // 拼接素材地址
        String path = getFolderPath(adDetailBean) + "/" + filePath;
        // 获取素材文件名列表
        if (!TextUtils.isEmpty(materialBean.getFileName())) {
            // Names are split on commas without trimming, so "a.png, b.png" checks a file named "
            // b.png" with a leading space; trailing empty tokens are dropped by split.
            String[] fileNames = materialBean.getFileName().split(",");
            for (String fileName : fileNames) {
                LogUtil.e(adName, "filePath = " + path + "/" + fileName);
                if (!BBFileUtil.checkFile(path + "/" + fileName)) {
                    return false;
                }
            }
            return true;
        } else {
            // A material with no file names passes, so only the materials that list files affect
            // readiness.
            return true;
        }
    }

    @Override
    protected boolean isNotReady(ADDetailBean adDetailBean) {
        // Going through isMaterialReady means an exception during the file checks marks the ad as
        // not ready instead of propagating.
        return !isMaterialReady(adDetailBean);
    }

    @Override
    protected boolean hasAdZip(ADDetailBean adDetailBean) {
        return !TextUtils.isEmpty(adDetailBean.getAdZip());
    }

    @Override
    public String getAdData() {
        String strMvAd = "";
        if (ADUtil.isAdMvPasterOpen()) {
            strMvAd = getMvAd();
            LogUtil.e(adName, "getADData === " + strMvAd);
            if (!TextUtils.isEmpty(strMvAd)) {
                return strMvAd;
            }
        }
        // strMvAd is always empty at this point, whether the switch was off or the cache gave
        // nothing.
        return strMvAd;
    }

    private String getMvAd() {
        String strADList = readCache(cacheKey);
        if (!TextUtils.isEmpty(strADList)) {
            return strADList;
        }
        return "";
    }

    @Override
    protected String parseAds(String strADList) {
        List<ADDetailBean> adDetailList = new Gson().fromJson(strADList,
                new TypeToken<List<ADDetailBean>>() {
                }.getType());
        for (ADDetailBean adDetailBean : adDetailList) {
            if (isShowable(adDetailBean) && isInTimeRange(adDetailBean) && isMaterialReady(adDetailBean)) {
                // Removal changes the material list held by this deserialized bean, so toMediaJson
                // serializes the filtered list. For example, with three materials, one of which is
                // a download type whose app is installed, two remain and are returned. If every
                // material is removed, this ad is skipped and the next one is tried.
                List<MaterialBean> mvMaterialList = adDetailBean.getMvMaterialList();
                if (mvMaterialList != null && mvMaterialList.size() > 0) {
                    Iterator<MaterialBean> iterator = mvMaterialList.iterator();
                    while (iterator.hasNext()) {
                        MaterialBean materialBean = iterator.next();
                        if (ADUtil.isDownloadAction(materialBean.getOpenType()) && ApkUtil.isInstalled(materialBean.getAppKey())) {
                            // 已安装，则移除当前素材
                            iterator.remove();
                        }
                    }
                }
                if (mvMaterialList != null && mvMaterialList.size() > 0) {
                    // Only an ad that still has materials after filtering is recorded as shown.
                    recordShown(adDetailBean);
                    return toMediaJson(adDetailBean);
                }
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

    /**
     * 组装本地广告 JSON
     *
     * @return json
     */
    @Override
    public String toMediaJson(ADDetailBean adDetailBean) {
        LocalADBean localADBean = new LocalADBean();
        localADBean.setAdType(adDetailBean.getAdType());
        // The folder path lets the consumer find the unpacked files, and the unlock URL is
        // exported as the click URL.
        localADBean.setFolderPath(getFolderPath(adDetailBean));
        localADBean.setExposureUrl(adDetailBean.getExposureUrl());
        localADBean.setClickUrl(adDetailBean.getUnlockUrl());
        localADBean.setVertiserId(adDetailBean.getVertiserId());
        localADBean.setAdId(adDetailBean.getId());
        localADBean.setMvMaterialList(adDetailBean.getMvMaterialList());
        String str = new Gson().toJson(localADBean);
        // This log line uses the single-argument LogUtil.e, so it carries no adName tag.
        LogUtil.e("str = " + str);
        return str;

    }
}
