/*
 * Loads the welfare banner ads (position "18") and returns them as a JSON list of media beans,
 * gated by ADUtil.isAdPCBannerOpen. Loading keeps only ads whose start and end times enclose now,
 * tagged with type "ad"; local data comes from loadFromCache and resources download through the
 * base implementation. getAdData reads the cached list from SP, converts each valid, enabled and
 * locally present ad, and adds one showing per returned ad to showNumList, which is saved after
 * every non-empty read.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.bean.AdShowNumBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WelfareBannerLoader extends AdStrategy {
    public WelfareBannerLoader(){
        adName = "福利banner";
        folderName = "welfarebanner/";
        super.setPosition("18");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adjson) {
        //海外不拉取福利广告数据
        if (ApkUtil.isDomesticChannelInternationalApp()) {
            return;
        }

        this.ads = parseAdList(adjson.getAd());
    }

    @Override
    protected void loadAds() {
        loadBannerAds();
    }

    @Override
    protected void loadBannerAds() {
        if (hasAdList(ads)) {
            // When hasAdList(ads) fails, adList is left exactly as it was.
            clearAdList();
            addValidAds(ads, "ad");
        }
    }

    @Override
    public void handleLocalData() {
        loadFromCache();
    }

    private void addValidAds(List<ADDetailBean> ads, String adType){
        for (ADDetailBean bean : ads) {
            //判断本此广告的拉取时间是否在活动开始结束之间
            if (ADUtil.inTime(bean.getStartTime(), bean.getEndTime())) {
                bean.setAdType(adType);
                adList.add(bean);
            }
        }
    }

    @Override
    public String getAdData() {
        //福利banner总开关判断
        if( !ADUtil.isAdPCBannerOpen() ){
            // An empty string rather than an empty JSON array, both here and when no cached ad
            // qualifies.
            return "";
        }
        List<ADMediaBean> listShowNumBean = new ArrayList<>();
        //从SP中读取广告缓存数据
        String result = SpUtil.getString(cacheKey, "");

        if (!TextUtils.isEmpty(result)) {
            // Every qualifying cached ad is returned; there is no limit on the count.
            List<ADDetailBean> adList = new Gson().fromJson(result, new TypeToken<List<ADDetailBean>>() { }.getType());
            if (adList != null && adList.size() > 0) {
                for (ADDetailBean bean : adList) {
                    //判断SP中缓存的广告数据是否有效，资源是否已经缓存完毕，如果已经缓存完毕，那么将其展示出来
                    if (isValidAd(bean)&&isAdEnabled(bean)&&isLocalFileExists(bean)) {
                        ADMediaBean localADBean = toMediaBean(bean);
                        listShowNumBean.add(localADBean);
                    }
                }
            }
        }

        if (listShowNumBean.size() > 0) {
            //listShowNumBean是要进行广告展示的广告，需要根据展示个数相关的sp来修改广告资源缓存相关数据，比如修改展示次数等等
            updateShowNums(listShowNumBean);
            result = new Gson().toJson(listShowNumBean);
            LogUtil.e(adName, "getLocalApkData = " + result);
            return result;
        }

        LogUtil.e(adName, "getLocalApkData = null");
        return "";
    }

    /**
     * 对广告展示个数进行统计
     * @param listShowNumBean
     */
    private void updateShowNums(List<ADMediaBean> listShowNumBean) {
        // First use builds the list afresh with a count of "1" per shown ad; it is saved even when
        // every ad was skipped.
        if (showNumList == null || showNumList.isEmpty()) {//showNumList为空
            showNumList = new ArrayList<>();
            for (ADMediaBean bean_ad : listShowNumBean) {
                // Ads whose showNum isShowNumExhausted accepts get no counter entry and are never
                // counted.
                if (isShowNumExhausted(bean_ad.getShowNum())) continue;
                AdShowNumBean bean = new AdShowNumBean();
                bean.setIdent(bean_ad.getIdent());
                bean.setShowNum(bean_ad.getShowNum());
                bean.setCurShowNum("1");
                bean.setUpdateTime(bean_ad.getUpdateTime());
                showNumList.add(bean);
            }
            saveShowNums(showNumList);

        } else {

            for (ADMediaBean bean_ad : listShowNumBean) {
                if (isShowNumExhausted(bean_ad.getShowNum())) continue;
                // position counts mismatches before a match and equals the list size only when no
                // entry has this ident. Example: with list [A, B], ad B breaks at 1 and its count
                // goes from "2" to "3"; ad C reaches 2 and is appended with "1".
                int position = 0;
                for (AdShowNumBean bean : showNumList) {
                    if (TextUtils.equals(bean.getIdent(), bean_ad.getIdent())) {
                        //表示该广告标识之前就有进行多展示，这个是当前展示次数的增加
                        bean.setCurShowNum(IntegerUtil.str2Int(bean.getCurShowNum()) + 1 + "");
                        break;
                    } else {
                        position++;
                    }
                }
                if (position == showNumList.size()) {
                    //没有找到一样的，则把数据添加
                    AdShowNumBean bean = new AdShowNumBean();
                    bean.setIdent(bean_ad.getIdent());
                    bean.setUpdateTime(bean_ad.getUpdateTime());
                    bean.setShowNum(bean_ad.getShowNum());
                    bean.setCurShowNum("1");
                    showNumList.add(bean);
                }
            }
            saveShowNums(showNumList);
        }
    }

    /**
     * 将ADDetailBean对象转ADMediaBean对象
     */
    private ADMediaBean toMediaBean(ADDetailBean localADBean) {
        // Returns null for a null input.
        if (localADBean != null) {
            ADMediaBean welfareADBean = new ADMediaBean();

            welfareADBean.setIdent(localADBean.getIdent());
            welfareADBean.setAdType(localADBean.getAdType());
            welfareADBean.setVertiserId(localADBean.getVertiserId());
            welfareADBean.setAppKey(getAppKey(localADBean));
            welfareADBean.setAppName(localADBean.getAppName());
            // openUrl becomes the app link and bannerTitle the title; the app key, image path and
            // video URL come from base helpers rather than raw fields.
            welfareADBean.setAppLink(localADBean.getOpenUrl());
            welfareADBean.setAppImagePath(getAppImagePath(localADBean));
            welfareADBean.setOpenType(localADBean.getOpenType());
            welfareADBean.setAdID(localADBean.getId());
            welfareADBean.setMediaType(localADBean.getMediaType());
            welfareADBean.setVideoType(localADBean.getVideoType());
            welfareADBean.setVideoTime(localADBean.getVideoTime());
            welfareADBean.setIqyId(localADBean.getIqyId());
            welfareADBean.setVideo(getVideoUrl(localADBean));
            welfareADBean.setTitle(localADBean.getBannerTitle());
            welfareADBean.setAppSize(localADBean.getAppSize());
            welfareADBean.setClickUrl(localADBean.getClickUrl());
            welfareADBean.setExposureUrl(localADBean.getExposureUrl());
            welfareADBean.setPosition(localADBean.getPosition());
            welfareADBean.setIsSystemBrowser(localADBean.getIsSystemBrowser());
            welfareADBean.setUpdateTime(localADBean.getUpdateTime());
            welfareADBean.setShowNum(localADBean.getShowNum());

            return welfareADBean;
        }
        return null;
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Clears the load-finished flag after the base reset so the next load starts unfinished.
        isLoadFinish = false;
    }

    @Override
    protected void downloadAdResource(ADDetailBean bean) {
        // Plain delegation: welfare resources download exactly as the base strategy does.
        super.downloadAdResource(bean);
    }
}
