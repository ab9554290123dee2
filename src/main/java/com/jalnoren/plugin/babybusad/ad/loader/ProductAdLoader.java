/*
 * Loads the product-custom ad (position "11"): each ad's pzip archive is downloaded, unpacked on a
 * worker thread into a per-ident folder under welcome/, and its folder modification time is saved
 * to SP. getAdData, gated by ADUtil.isAdCustomOpen, reads the cached ad list from SP and returns
 * the first ad that is valid and locally present as a single LocalADBean JSON object. When
 * ApkUtil.isDomesticChannelInternationalApp() holds, no ads are parsed.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.LocalADBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.ZipUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * Description :产品定制类型广告资源加载接口实现类
 */
public class ProductAdLoader extends AdStrategy {
    public ProductAdLoader(){
        adName = "产品定制";
        folderName = "welcome/";
        super.setPosition("11");
    }

    @Override
    protected void applyJsonConfig(ADJsonBean adjson){
        //海外不拉取产品定制服数据
        if (ApkUtil.isDomesticChannelInternationalApp()) {
            return;
        }

        this.ads = parseAdList(adjson.getAd());
    }

    @Override
    protected void loadAds(){
        loadBannerAds();
    }

    @Override
    protected void downloadAdResource(final ADDetailBean bean) {
        //将产品定制类型的pzip广告进行预下载
        downloadFile(bean, bean.getPzip(), new AdCallback() {

            @Override
            public void onStart(ADDetailBean bean) {
            }

            @Override
            public void onSuccess(ADDetailBean bean, DownloadInfo downloadInfo) {

                //下载完成，进行解压缩操作
                unzipAd(downloadInfo.path, bean, new AdCompleteCallback() {
                    @Override
                    public void onComplete(ADDetailBean completedBean) {
                        //保存广告文件修改时间
                        saveModifiedTime(completedBean, getFolderPath(bean));
                        notifyLoaded();
                    }
                });



            }

            @Override
            public void onFailure(ADDetailBean bean, DownloadInfo downloadInfo) {
                notifyLoaded();
            }
        });
    }

    @Override
    public void unzipAd(final String path, final ADDetailBean bean, final AdCompleteCallback callback) {
        // The download path has no extension; the archive is expected at that path plus ".zip".
        final String zipFile = path + ".zip";
        LogUtil.e(adName, "upZip 解压 path = " + zipFile);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unzip, delete and callback run in order on a new thread, so onComplete and its
                // notifyLoaded run off the caller's thread; any exception, including one thrown by
                // the callback, ends in notifyLoaded.
                try {
                    ZipUtil.unzip(zipFile, getFolderPath(bean));
                    BBFileUtil.deleteFile(zipFile);
                    callback.onComplete(bean);
                    LogUtil.e(adName, "zip 删除");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed unzip still ends the load.
                    notifyLoaded();
                }
            }
        }).start();
    }

    @Override
    public String getSavedVersion(ADDetailBean bean){
        // Returns what saveModifiedTime stored, or an empty string if nothing was saved for this
        // ad.
        return SpUtil.getString(getSpKey(bean), "");
    }

    @Override
    public void saveModifiedTime(final ADDetailBean bean, final String path){
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                // Seconds since the epoch; a missing folder gives lastModified 0 and so "0".
                // Example: 1234567 ms gives "1234", stored as "1234|" followed by the update time.
                String modifiedTime = "" + new File(path).lastModified() / 1000;
                bean.setModifiedTime(modifiedTime);
                String value = bean.getModifiedTime() + "|" + bean.getUpdateTime();
                SpUtil.putString(getSpKey(bean), value);
            }
        });
    }

    @Override
    public String getAdData() {
        if(!ADUtil.isAdCustomOpen()) {
            //判断广告配置总开关是否打开
            return "";
        }

        //从SP中读取广告缓存数据
        String data = SpUtil.getString(cacheKey, "");

        if(!TextUtils.isEmpty(data)){
            //构建本地缓存广告数据的json字符串
            data = buildLocalAdJson(data);
        }

        LogUtil.e(adName, "getADData === " + data);

        return data;
    }

    /**
     * 构建本地缓存广告数据json
     */
    @Override
    public String buildLocalAdJson(String adjson){
        // 将adjson转成广告对象列表
        List<ADDetailBean> list = new Gson().fromJson(adjson, new TypeToken<List<ADDetailBean>>() {}.getType());
        for (ADDetailBean bean : list) {
            if (isValidAd(bean) && isCached(bean)) {
                //如果当前广告对象已经缓存，则将AdDetialBean对象转LocalADBean对象，并将其转成json字符串返回
                LocalADBean localbean = new LocalADBean();
                String folderPath = getFolderPath(bean);
                localbean.setFolderPath(folderPath);
                localbean.setExposureUrl(bean.getExposureUrl());
                localbean.setVertiserId(bean.getVertiserId());
                localbean.setAdId(bean.getId());
                localbean.setPmaterial(bean.getPmaterial());
                localbean.setAdKey(bean.getAdKey());
                localbean.setWelcomeStatus(bean.getWelcomeStatus());
                // Returns at the first match, so at most one ad is reported even if several are
                // cached; the result is a JSON object, not an array.
                return new Gson().toJson(localbean);
            }
        }
        // An empty string when no ad is both valid and downloaded.
        return "";
    }

    /**
     * 产品定制类型的广告资源删除
     */
    @Override
    public void removeLocalResources(String filePath) {
        LogUtil.e(adName, "removeLocalResources " + filePath);
        BBFileUtil.removeDirectory(filePath);
    }

    @Override
    protected String getFolderPath(ADDetailBean bean) {
        // Each ad gets its own directory named by ident under the ad root's welcome/ folder; the
        // same path serves as unzip target, timestamp source and cache check.
        return PathUtil.getSelfPath() + getAdRootDir() + folderName + bean.getIdent();
    }

    @Override
    protected boolean isNotReady(ADDetailBean bean) {
        // An ad is ready only when isLocalValid accepts its folder.
        return !isCached(bean);
    }

    private boolean isCached(ADDetailBean bean){
        //广告资源是否已经下载
        boolean result = isLocalValid(bean,getFolderPath(bean));
        LogUtil.e(adName, "result = " + result);
        return result;
    }

    /**
     * 判断zip包是否存在，广告服务端返回的json串中有一个字段pzip来判断
     */
    @Override
    protected boolean hasAdZip(ADDetailBean bean) {
        return !TextUtils.isEmpty(bean.getPzip());
    }
}
