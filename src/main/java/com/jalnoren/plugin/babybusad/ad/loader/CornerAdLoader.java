/*
 * Builds the JSON list of ads for the lower-left small banner slot (position "4"), gated by the
 * ADUtil.isMediaWelcomReOpen switch. On load, server JSON is split into common and special lists,
 * ads are filtered by time window and app key, and their images are downloaded, each download
 * ending with notifyLoaded. On read, getAdData merges ads cached under cachedKey and recommendKey
 * into addList, in multi-ad mode skipping app keys already tracked in packagenames, then fills the
 * remaining slots from DefaultSelfAdManager's default list. The result holds at most one ad when
 * isMediaWelcomReOnlyOne is set and at most four otherwise.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：左下角小banner广告
 */
public class CornerAdLoader extends AdStrategy {
    /**
     * Ads read back from the SP cache by buildAdData and recreated on every call; separate from
     * the inherited adList that recordAd fills.
     */
    private List<ADDetailBean> addList;
    /**
     * App keys already placed in the current result; in multi-ad mode isAppKeyAvailable rejects
     * these so one app appears only once.
     */
    private List<String> packagenames;
    /**
     * App keys recorded during the current loadAds pass; isAdKeyShown consults it so filterAds
     * skips an ad whose key was already recorded.
     */
    private List<String> recordedAppKeys;

    public CornerAdLoader(){
        adName = "左下角";
        folderName = "welcomere/";
        super.setPosition("4");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adjson) {
        // With the switch off nothing is parsed, and commonAds and specAds keep whatever they held
        // before.
        if (!ADUtil.isMediaWelcomReOpen()) {
            //判断广告总开关
            return;
        }

        //解析普通广告json
        commonAds = parseAdList(adjson.getCommon());
        //解析特定广告json
        specAds = parseAdList(adjson.getSpecage());
    }

    @Override
    protected void loadAds() {
        // Recreated before the special and common loads, so the repeat check only sees keys
        // recorded since this load began.
        recordedAppKeys = new ArrayList<>();
        //加载特定广告
        loadSpecialAds();
        //加载普通广告
        loadCommonAds();
    }

    /**
     * 将广告的图片资源下载下来
     * @param bean
     */
    @Override
    protected void downloadAdResource(final ADDetailBean bean) {
        // Success and failure both call notifyLoaded, so a failed image download still counts
        // toward finishing the load.
        downloadImage(bean, new AdCallback() {
            @Override
            public void onStart(ADDetailBean bean) {
            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadInfo downloadInfo) {
                LogUtil.e(adName, "图片下载完成 ＝ " + bean.getId());
                notifyLoaded();
            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadInfo downloadInfo) {
                LogUtil.e(adName, "图片下载失败");
                notifyLoaded();
            }
        });
    }

    /**
     * 按时间筛选广告：进行中和未开始的广告各有数量上限，已记录过的广告不再添加
     *
     * @param ads 需要过滤的广告
     * @param adType 广告类型
     */
    @Override
    protected void filterAds(List<ADDetailBean> ads, String adType) {
        for (ADDetailBean bean : ads) {
            // Checked before each ad, so once the overall cap is hit the remaining ads are not
            // even given an adType.
            if (isLimitReached()) {
                break;
            }
            bean.setAdType(adType);
            String packagename = getAppKey(bean);
            boolean isRepeat = isAdKeyShown(packagename);
            // In-time and not-started ads have separate quotas: with inTimeLimit 2, a third
            // in-time ad falls to the not-started branch, which takes it only if ADUtil.notStarted
            // also holds; ads matching neither branch are dropped.
            if (ADUtil.inTime(bean.getStartTime(), bean.getEndTime()) && inTimeCount < inTimeLimit && !isRepeat) {//时间内
                inTimeCount++;
                recordAd(bean);
            } else if (ADUtil.notStarted(bean.getStartTime()) && notStartedCount < notStartedLimit && !isRepeat) {//未开始
                LogUtil.e(adName, "未开始 ident==" + bean.getIdent());
                notStartedCount++;
                recordAd(bean);
            }
        }
    }

    /**
     * 获取左下角广告数据
     * @return
     */
    @Override
    public String getAdData() {
        //总开关判断
        if( !ADUtil.isMediaWelcomReOpen() ){
            // An empty string, not an empty JSON array, when the switch is off.
            return "";
        }

        String adList = buildAdData();
        LogUtil.e(adName, "获取数据 == " + adList);
        return adList;
    }

    private String buildAdData() {
        //存储从本地缓存中获取的左下角小banner广告数据
        addList = new ArrayList<>();
        packagenames = new ArrayList<>();

        // The cachedKey data is parsed before the recommended data, so its ads take the leading
        // slots and claim their app keys first.
        String adListData = getSpString(cachedKey);

        if(!TextUtils.isEmpty(adListData)){
            //将广告数据进行解析
            parsingAdData(adListData);
        }

        adListData = getSpString(recommendKey);

        // getMaxCount() is compared as text, so a max count of 0 skips the recommended cache
        // entirely.
        if(!"0".equals(getMaxCount() + "")) {
            if(!TextUtils.isEmpty(adListData)) {
                //将广告数据进行解析
                parsingAdData(adListData);
            }
        }

        return producerLocalADData();
    }

    /**
     * 设置广告的展示个数
     */
    private String producerLocalADData() {
        // The same flag also caps getRecommendAds and parsingAdData at one ad and turns off
        // app-key dedup in isAppKeyAvailable.
        if (ADUtil.isMediaWelcomReOnlyOne()) {
            //只展示一个广告
            return singleShow();
        } else {
            //展示多个广告
            return multipleModes();

        }
    }

    private String singleShow() {
        List<ADMediaBean> listShowNumBean = new ArrayList<>();
        //如果存在可展示的广告，那么展示第一个
        if (addList != null && !addList.isEmpty()) {
            // In single mode parsingAdData may have added one ad from each cache; the cachedKey ad
            // comes first and is the one shown.
            ADMediaBean bean = subADDetail(addList.get(0));
            listShowNumBean.add(bean);
            return new Gson().toJson(listShowNumBean);
        } else {
            // Only reached with no cached ad; getRecommendAds stops after its first match in
            // single mode.
            listShowNumBean = getRecommendAds(listShowNumBean);
            return new Gson().toJson(listShowNumBean);
        }
    }

    private String multipleModes() {
        List<ADMediaBean> listShowNumBean = new ArrayList<>();
        if (addList != null && addList.size() > 0) {
            for (ADDetailBean bean : addList) {
                ADMediaBean subBean = subADDetail(bean);
                listShowNumBean.add(subBean);
            }
        }
        // Example: 5 cached ads yield the first 4; 2 cached ads leave 2 slots, which
        // getRecommendAds fills from the default list.
        if (listShowNumBean.size() >= 4) {
            listShowNumBean = listShowNumBean.subList(0, 4);
            return new Gson().toJson(listShowNumBean);
        } else {
            listShowNumBean = getRecommendAds(listShowNumBean);
            return new Gson().toJson(listShowNumBean);
        }
    }

    private List<ADMediaBean> getRecommendAds(List<ADMediaBean> listShowNumBean) {
        //获取加载成功的小banner数据
        weReList = DefaultSelfAdManager.get().getWeReList();

        if (weReList != null && weReList.size() > 0) {
            prepareWeReList();

            for (DefaultDataBean bean : weReList) {
                //获取default图片名称
                String imageName = getImageName(bean);
                // Image names are placed under the recommend resource folder; a name already
                // carrying that prefix is left as is.
                if(!imageName.startsWith("res/img/xx/g/recommend/")){
                    imageName = "res/img/xx/g/recommend/" + imageName;
                }

                if (isImageReady(bean, imageName)) {
                    // An empty local image path is replaced by the normalized resource name.
                    if (TextUtils.isEmpty(bean.getLocalImagePath())) {
                        //如果本地图片地址为空，那么将该地址作为本地地址
                        bean.setLocalImagePath(imageName);
                    }
                    String packagename = ADUtil.getAppKeyWithChannel(bean);
                    //判断包名是否可以添加
                    if (isAppKeyAvailable(packagename)) {
                        //广告数据用于广告展示
                        ADMediaBean mediaBean = defaultDataToMediaBean(bean);
                        listShowNumBean.add(mediaBean);
                        if (ADUtil.isMediaWelcomReOnlyOne()) {
                            break;
                        } else {
                            // Recording the key makes later default entries skip the same app; the
                            // loop stops once the list reaches 4, counting the ads passed in.
                            packagenames.add(mediaBean.getAppKey());
                            if (4 == listShowNumBean.size()) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return listShowNumBean;
    }

    /**
     * 从本地缓存中获取的广告，先判断广告是否要展示
     * @param data
     */
    private void parsingAdData(String data){
        //数据从本地缓存中获取，先判断广告是否处于展示的过程中
        List<ADDetailBean> adDetailBeanList = new Gson().fromJson(data, new TypeToken<List<ADDetailBean>>(){}.getType());

        for (ADDetailBean bean : adDetailBeanList) {
            // Skips ads that aren't showable, whose app key is already used (multi-ad mode only)
            // or whose frequency check fails.
            if (!isShowable(bean) || !isAppKeyAvailable(getAppKey(bean)) || !isFrequencyOk(bean)) continue;

            addList.add(bean);
            //packagenames中存储进行展示的广告的包名
            packagenames.add(getAppKey(bean));
            if (ADUtil.isMediaWelcomReOnlyOne()) {
                //只展示一个时，取第一条即可
                break;
            }
        }

    }

    /**
     * In single mode every key is allowed; otherwise a key passes only if it is not yet in
     * packagenames, and a null or empty list lets all pass.
     */
    private boolean isAppKeyAvailable(String packagename) {
        if (ADUtil.isMediaWelcomReOnlyOne()) {
            return true;
        } else {
            return (packagenames == null || packagenames.size() <= 0 || !packagenames.contains(packagename));
        }
    }
    /**
     * False when recordedAppKeys is null or empty, so before loadAds has run no ad counts as a
     * repeat.
     */
    private boolean isAdKeyShown(String packagename) {
        return (recordedAppKeys != null && recordedAppKeys.size() > 0 && recordedAppKeys
                .contains(packagename));
    }

    /**
     * Recorded ads go into adList always, but their key joins recordedAppKeys only when non-empty
     * and valid, so ads without a key never block duplicates.
     */
    private void recordAd(ADDetailBean bean) {
        // Adds to the inherited adList, not addList; a null adList or bean makes this a no-op.
        if (adList != null && bean != null) {
            adList.add(bean);
           if (recordedAppKeys != null) {
               if (!TextUtils.isEmpty(getAppKey(bean)) && isValidAd(bean)) {
                    recordedAppKeys.add(getAppKey(bean));
               }
           }
        }
    }
    @Override
    public String getRecommendAdJson() {
        // Unlike getRecommendAds this does not check app keys, so the same app can appear more
        // than once.
        List<ADMediaBean> listShowNumBean = new ArrayList<>();
        //获取加载成功的小banner数据
        weReList = DefaultSelfAdManager.get().getWeReList();

        if (weReList != null && weReList.size() > 0) {
            prepareWeReList();

            for (DefaultDataBean bean : weReList) {
                //获取default图片名称
                String imageName = getImageName(bean);
                if(!imageName.startsWith("res/img/xx/g/recommend/")){
                    imageName = "res/img/xx/g/recommend/" + imageName;
                }

                if (isImageReady(bean, imageName)) {
                    if (TextUtils.isEmpty(bean.getLocalImagePath())) {
                        bean.setLocalImagePath(imageName);
                    }
                    //广告数据用于广告展示
                    ADMediaBean mediaBean = defaultDataToMediaBean(bean);
                    listShowNumBean.add(mediaBean);
                }
            }


            // Example: 6 ready entries give the first 4, or only the first in single mode; 3 give
            // all 3; none gives an empty JSON array.
            if (ADUtil.isMediaWelcomReOnlyOne() && !listShowNumBean.isEmpty()) {
                listShowNumBean = listShowNumBean.subList(0, 1);
                return new Gson().toJson(listShowNumBean);
            } else {
                if (listShowNumBean.size() > 4) {
                    listShowNumBean = listShowNumBean.subList(0, 4);
                }
                return new Gson().toJson(listShowNumBean);
            }

        }
        // An empty string only when the default list itself is null or empty.
        return "";
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Clears the load-finished flag after the base reset so the next load starts unfinished.
        isLoadFinish = false;
    }
}
