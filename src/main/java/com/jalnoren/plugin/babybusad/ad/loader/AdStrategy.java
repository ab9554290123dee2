/*
 * Base class for one ad point's data pipeline. handleData resets counters, lets the subclass read
 * its lists in applyJsonConfig, stores them in initAdList, and then preload deletes material of
 * ads no longer listed and downloads missing images. handleLocalData instead rebuilds the lists
 * from SpUtil and preloads only when online. DOWNLOADING is static and shared by every strategy;
 * all other state belongs to one instance. Cache, show-count and version keys all derive from
 * cacheKey, so setPosition must run before any other method.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugin.babybusad.bean.AdShowNumBean;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.UserUtil;
import com.jalnoren.utils.ZipUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.jalnoren.utils.downloadutils.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个点位（position/slot）的广告加载：handleData 解析服务器数据、筛选、缓存到 SpUtil 并下载素材，
 * getAdData 把可展示的广告交给游戏。
 */
public abstract class AdStrategy {

    /**
     * Keys are the download path plus its suffix. An entry is added before a download starts and
     * removed only when that download reports state 4 or 5.
     */
    private static final Set<String> DOWNLOADING = ConcurrentHashMap.newKeySet();

    /** 名称（日志） */
    protected String adName = "";
    /** 素材目录（相对 getAdRootDir()） */
    protected String folderName = "";
    /**
     * Set only through setPosition, which also derives all cache keys.
     */
    protected String position = "";

    /** 缓存 key；cachedKey/recommendKey 为左下角的两个列表 */
    protected String cacheKey;
    protected String cachedKey;
    protected String recommendKey;

    /** 服务器数据：广告平台 / 通龄 / 分龄 */
    protected List<ADDetailBean> adConfig;
    /**
     * ads drives loadBannerAds and the cleanup in preload, and specAds feeds loadSpecialAds.
     */
    protected List<ADDetailBean> ads;
    protected List<ADDetailBean> commonAds;
    protected List<ADDetailBean> specAgeAds;
    protected List<ADDetailBean> specAds;

    /** 筛选后要缓存的广告 */
    protected List<ADDetailBean> adList = new ArrayList<>();
    /**
     * Rebuilt by loadAllAds from adConfig plus the common and age-specific self ads.
     */
    protected List<ADDetailBean> allAds = new ArrayList<>();
    protected List<ADDetailBean> allAgeSelfList = new ArrayList<>();
    protected List<ADDetailBean> oneAgeSelfList = new ArrayList<>();
    /** 缓存的通龄、分龄自媒体 */
    protected List<ADDetailBean> allAgeList = new ArrayList<>();
    protected List<ADDetailBean> oneAgeList = new ArrayList<>();

    /**
     * Quotas for filterAds. resetState zeroes both counts and rereads both limits from
     * getMaxCount.
     */
    protected int inTimeCount;
    protected int inTimeLimit;
    protected int notStartedCount;
    protected int notStartedLimit;

    /**
     * prepareWeReList needs weReList set before it is called.
     */
    protected List<DefaultDataBean> weReList;
    protected List<AdShowNumBean> showNumList;

    /** 素材下载是否结束 */
    protected volatile boolean loaded;
    /**
     * Set together with loaded by notifyLoaded; both are volatile because download callbacks run
     * on other threads.
     */
    protected volatile boolean isLoadFinish;

    /* ================================================== 入口 ======= */

    /** 服务器下发的本点位数据 */
    public void handleData(ADJsonBean adJsonBean) {
        // resetState must run first, so lists and counters from an earlier call do not carry over
        // into this one.
        resetState();
        applyJsonConfig(adJsonBean);
        initAdList();
        preload();
    }

    /** 请求失败（或无网络）时：用缓存 */
    public void handleLocalData() {
        // Works offline; missing images are downloaded only when NetUtil reports an active
        // network.
        loadFromCache();
        if (NetUtil.isNetActive()) {
            preload();
        }
    }

    /** 交给游戏的广告 JSON，没有为 "" */
    public String getAdData() {
        // The base returns "", so BBAdSystemPlugin.getADData falls through to getRecommendAdJson
        // unless a subclass overrides this.
        return "";
    }

    /** 默认推荐广告 JSON，没有为 "" */
    public String getRecommendAdJson() {
        return "";
    }

    /**
     * Becomes true when the first download finishes or fails, not when all of them do.
     */
    public boolean isLoaded() {
        return loaded;
    }

    protected void setPosition(String position) {
        this.position = position;
        // Example: position "17" gives "bbad_17", "bbad_17_cached" and "bbad_17_recommend".
        cacheKey = "bbad_" + position;
        cachedKey = cacheKey + "_cached";
        recommendKey = cacheKey + "_recommend";
    }

    protected void resetState() {
        // The lists are replaced with new objects rather than cleared, so any list handed out
        // earlier keeps its contents.
        adList = new ArrayList<>();
        allAds = new ArrayList<>();
        allAgeSelfList = new ArrayList<>();
        oneAgeSelfList = new ArrayList<>();
        inTimeCount = 0;
        notStartedCount = 0;
        // Limits are reread from SpUtil on every reset, so a changed media_welcomre_num takes
        // effect on the next load.
        inTimeLimit = getMaxCount();
        notStartedLimit = getMaxCount();
    }

    /* ================================================== 解析与筛选 ======= */

    protected void applyJsonConfig(ADJsonBean adJsonBean) {
    }

    /** 广告平台的广告（adType "ad"） */
    protected List<ADDetailBean> buildAdConfig(List<ADDetailBean> list) {
        // The given beans are changed in place, because parseAdList returns the same list object
        // when it is not null.
        List<ADDetailBean> result = parseAdList(list);
        for (ADDetailBean bean : result) {
            bean.setAdType("ad");
        }
        return result;
    }

    protected List<ADDetailBean> parseAdList(List<ADDetailBean> list) {
        // null becomes a new empty list; any other list is returned as is, not copied.
        return list == null ? new ArrayList<ADDetailBean>() : list;
    }

    protected void initAdList() {
        loadAds();
    }

    /** 广告平台的广告存到 cacheKey，自媒体存到通龄、分龄两个列表 */
    protected void loadAds() {
        // With adConfig null, adList stays as resetState left it.
        if (adConfig != null) {
            adList.addAll(adConfig);
        }
        // mergeAdList overwrites the key with this list; it does not combine it with older data.
        mergeAdList(cacheKey, adList);
        loadAllAgeList();
        loadOneAgeList();
        // Each mergeSelfAdList call writes both the _all and _one keys. After the second call,
        // both keys hold the new server lists.
        mergeSelfAdList(allAgeList, asSelfAds(commonAds));
        mergeSelfAdList(oneAgeList, asSelfAds(specAgeAds));
    }

    protected void loadAllAds() {
        // A new list on each call, so repeated calls do not duplicate entries.
        allAds = new ArrayList<>();
        if (adConfig != null) {
            allAds.addAll(adConfig);
        }
        allAds.addAll(asSelfAds(commonAds));
        allAds.addAll(asSelfAds(specAgeAds));
    }

    private List<ADDetailBean> asSelfAds(List<ADDetailBean> list) {
        // The list is copied but the beans are shared. Beans with an empty type get "selfad" set
        // on the shared object, and beans that already have a type keep it.
        List<ADDetailBean> result = new ArrayList<>(parseAdList(list));
        for (ADDetailBean bean : result) {
            if (TextUtils.isEmpty(bean.getAdType())) {
                bean.setAdType("selfad");
            }
        }
        return result;
    }

    protected void loadAllAgeList() {
        // readList never returns null, so these fields are non-null after loading.
        allAgeList = readList(cacheKey + "_all");
    }

    protected void loadOneAgeList() {
        oneAgeList = readList(cacheKey + "_one");
    }

    protected void mergeAdList(String key, List<ADDetailBean> list) {
        SpUtil.putString(key, new Gson().toJson(list));
    }

    /** 新的自媒体替换缓存列表（store 为 allAgeList 或 oneAgeList） */
    protected void mergeSelfAdList(List<ADDetailBean> store, List<ADDetailBean> list) {
        // store must be allAgeList or oneAgeList, because the two writes below serialize only
        // those two fields.
        store.clear();
        store.addAll(list);
        SpUtil.putString(cacheKey + "_all", new Gson().toJson(allAgeList));
        SpUtil.putString(cacheKey + "_one", new Gson().toJson(oneAgeList));
    }

    /** 时间内、未开始的各取 inTimeLimit、notStartedLimit 个 */
    protected void filterAds(List<ADDetailBean> list, String adType) {
        // Example with limit 2: in-time A, B, C and not-started D give A, B, D. C is in time but
        // over its quota, so it falls through to the not-started test.
        for (ADDetailBean bean : parseAdList(list)) {
            if (isLimitReached()) {
                break;
            }
            // adType is overwritten on every bean visited, including beans that are then skipped.
            bean.setAdType(adType);
            if (ADUtil.inTime(bean.getStartTime(), bean.getEndTime()) && inTimeCount < inTimeLimit) {
                inTimeCount++;
                adList.add(bean);
            } else if (ADUtil.notStarted(bean.getStartTime()) && notStartedCount < notStartedLimit) {
                notStartedCount++;
                adList.add(bean);
            }
        }
    }

    protected boolean isLimitReached() {
        // True only when both quotas are full; a configured limit of 0 stops the loop before the
        // first bean.
        return inTimeCount >= inTimeLimit && notStartedCount >= notStartedLimit;
    }

    /** 分龄的存到 cachedKey，通龄的存到 recommendKey */
    protected void loadSpecialAds() {
        filterAds(specAds, "selfad");
        // The whole adList is saved, so anything already in it, such as adConfig entries, is
        // stored under cachedKey as well.
        SpUtil.putString(cachedKey, new Gson().toJson(adList));
    }

    protected void loadCommonAds() {
        // from marks where the common ads start, so recommendKey gets only this call's additions.
        // The counters are shared, so with limit 4 and three in-time special ads, at most one
        // in-time common ad is taken.
        int from = adList.size();
        filterAds(commonAds, "selfad");
        SpUtil.putString(recommendKey, new Gson().toJson(adList.subList(from, adList.size())));
    }

    /** 时间内的广告 */
    protected void loadBannerAds() {
        // adList is replaced only when ads is non-empty; a null or empty ads list leaves adList
        // untouched.
        if (hasAdList(ads)) {
            clearAdList();
            for (ADDetailBean bean : ads) {
                if (isValidAd(bean)) {
                    adList.add(bean);
                }
            }
        }
    }

    protected boolean hasAdList(List<ADDetailBean> list) {
        return list != null && !list.isEmpty();
    }

    protected void clearAdList() {
        adList.clear();
    }

    /** 最多展示几个（左下角），配置 media_welcomre_num，默认 4 */
    protected int getMaxCount() {
        // A missing or non-numeric value falls back to 4.
        return IntegerUtil.str2Int(SpUtil.getString("media_welcomre_num", "4"), 4);
    }

    /* ================================================== 缓存 ======= */

    protected String getSpString(String key) {
        return SpUtil.getString(key, "");
    }

    protected String readCache(String key) {
        // Only a non-empty cache goes through parseAds. The base parseAds returns "", so
        // subclasses supply the conversion.
        String data = SpUtil.getString(key, "");
        return TextUtils.isEmpty(data) ? "" : parseAds(data);
    }

    protected String parseAds(String strADList) {
        return "";
    }

    protected List<ADDetailBean> readList(String key) {
        // The "[]" default makes a missing key parse as empty; a stored "null" parses to null and
        // is also replaced with an empty list.
        List<ADDetailBean> list = new Gson().fromJson(SpUtil.getString(key, "[]"), new TypeToken<List<ADDetailBean>>() {
        }.getType());
        return list == null ? new ArrayList<ADDetailBean>() : list;
    }

    /** 从缓存恢复列表（不重新筛选） */
    protected void loadFromCache() {
        resetState();
        // Rebuilt in order from cacheKey, then cachedKey, then recommendKey, with no filtering.
        adList = readList(cacheKey);
        adList.addAll(readList(cachedKey));
        adList.addAll(readList(recommendKey));
        loadAllAgeList();
        loadOneAgeList();
    }

    /** 分龄自媒体优先（宝宝的年龄），其次通龄 */
    protected String getCachedMediaAd() {
        String age = UserUtil.getAge4SelfAd();
        List<ADDetailBean> ageAds = new ArrayList<>();
        for (ADDetailBean bean : readList(cacheKey + "_one")) {
            if (TextUtils.equals(age, bean.getMediaAge())) {
                ageAds.add(bean);
            }
        }
        // When age matches exist but parseAds yields "", as in the base class, this still falls
        // back to the all-age cache.
        String data = ageAds.isEmpty() ? "" : parseAds(new Gson().toJson(ageAds));
        return TextUtils.isEmpty(data) ? readCache(cacheKey + "_all") : data;
    }

    /* ================================================== 条件 ======= */

    /** 素材已下载、已开始，下载类广告的应用未安装 */
    protected boolean isShowable(ADDetailBean bean) {
        // All three conditions must hold: the image is ready, the start time has passed, and for
        // download-type ads the app under getAppKey is not installed.
        return !isNotReady(bean) && !ADUtil.notStarted(bean.getStartTime())
                && !(ADUtil.isDownloadAction(bean.getOpenType()) && ApkUtil.isInstalled(getAppKey(bean)));
    }

    protected boolean isInTimeRange(ADDetailBean bean) {
        return ADUtil.inTime(bean.getStartTime(), bean.getEndTime());
    }

    /** 展示次数未到 showNum（0 或空为不限） */
    protected boolean isFrequencyOk(ADDetailBean bean) {
        // Example: showNum "3" with a stored count of 3 for the same updateTime fails. A changed
        // updateTime resets the count to 0, so the ad passes.
        int showNum = IntegerUtil.str2Int(bean.getShowNum(), 0);
        return showNum <= 0 || getShowCount(getShowKey(bean), bean.getUpdateTime()) < showNum;
    }

    /** 自媒体：素材已下载，年龄相符 */
    protected boolean isSelfAdAvailable(ADDetailBean bean) {
        // Age matters only for ads ADUtil.isOneAgeSelfAd marks; other types pass on readiness
        // alone.
        return !isNotReady(bean) && (!ADUtil.isOneAgeSelfAd(bean.getMediaType())
                || TextUtils.equals(UserUtil.getAge4SelfAd(), bean.getMediaAge()));
    }

    /** 推荐的应用未安装，且在时间内 */
    protected boolean isMvRecommendOk(ADDetailBean bean) {
        return isInTimeRange(bean) && !ApkUtil.isInstalled(getAppKey(bean));
    }

    protected boolean isValidAd(ADDetailBean bean) {
        // The ad also needs a non-empty ident.
        return !TextUtils.isEmpty(bean.getIdent()) && isInTimeRange(bean);
    }

    /** 展示次数未用完（福利 banner 的计数） */
    protected boolean isAdEnabled(ADDetailBean bean) {
        // A showNum of 0, empty or non-numeric returns true without reading the stored counts.
        if (isShowNumExhausted(bean.getShowNum())) {
            return true;
        }
        if (showNumList == null) {
            // Stored counts are read once and cached in showNumList; later saveShowNums calls
            // write SpUtil but do not refresh this field.
            showNumList = new Gson().fromJson(SpUtil.getString(cacheKey + "_shownum", "[]"), new TypeToken<List<AdShowNumBean>>() {
            }.getType());
        }
        for (AdShowNumBean showNumBean : showNumList) {
            if (TextUtils.equals(showNumBean.getIdent(), bean.getIdent())) {
                // The first entry with the same ident decides. Example: current "2" against
                // showNum "3" is enabled, while "3" against "3" is not.
                return IntegerUtil.str2Int(showNumBean.getCurShowNum(), 0) < IntegerUtil.str2Int(bean.getShowNum(), 0);
            }
        }
        // An ad with no stored count is enabled.
        return true;
    }

    /** showNum 不限（0 或空）时不计数 */
    protected boolean isShowNumExhausted(String showNum) {
        return IntegerUtil.str2Int(showNum, 0) <= 0;
    }

    protected void saveShowNums(List<AdShowNumBean> list) {
        SpUtil.putString(cacheKey + "_shownum", new Gson().toJson(list));
    }

    protected boolean isLocalFileExists(ADDetailBean bean) {
        return BBFileUtil.checkFile(getAppImagePath(bean));
    }

    /** 素材目录存在，且保存的 "修改时间|updateTime" 与之相符 */
    protected boolean isLocalValid(ADDetailBean bean, String path) {
        File folder = new File(path);
        // Example: a folder modified at 12345678 ms with updateTime "u" needs the saved value
        // "12345|u", the format saveModifiedTime writes.
        return folder.isDirectory() && TextUtils.equals(getSavedVersion(bean), folder.lastModified() / 1000 + "|" + bean.getUpdateTime());
    }

    /** 有图片而图片没下载 */
    protected boolean isNotReady(ADDetailBean bean) {
        // An ad without an image URL counts as ready, so no download starts for it.
        return !TextUtils.isEmpty(bean.getImage()) && !isLocalFileExists(bean);
    }

    protected boolean hasAdZip(ADDetailBean bean) {
        return false;
    }

    protected boolean isUnpacked(ADDetailBean bean) {
        // With no stored marker the default is null, so a bean whose updateTime is also null reads
        // as unpacked.
        return TextUtils.equals(SpUtil.getString(cacheKey + "_unzip_" + bean.getIdent(), null), bean.getUpdateTime());
    }

    protected void onUnzipSuccess(ADDetailBean bean) {
        // The marker ties the unpacked state to updateTime, so a new updateTime makes isUnpacked
        // false again.
        SpUtil.putString(cacheKey + "_unzip_" + bean.getIdent(), bean.getUpdateTime());
    }

    /* ================================================== 展示记录 ======= */

    protected String getShowKey(ADDetailBean bean) {
        // Example: position "16" and ident "abc" give "selfad_16_abc".
        return "selfad_" + position + "_" + bean.getIdent();
    }

    protected void recordShown(ADDetailBean bean) {
        writeShowTime(getShowKey(bean), bean.getUpdateTime(), bean.getShowNum());
    }

    /** 展示一次：记录为 "updateTime|次数|showNum|时间"，updateTime 变了重新计数 */
    public static void writeShowTime(String key, String updateTime, String showNum) {
        // Example: record "u1|2|5|…" with updateTime "u1" gives count 3. With updateTime "u2", the
        // old count is ignored and counting restarts at 1.
        int count = getShowCount(key, updateTime) + 1;
        SpUtil.putString(key, updateTime + "|" + count + "|" + showNum + "|" + System.currentTimeMillis());
    }

    public static int getShowCount(String key, String updateTime) {
        // A missing key splits into one element, so the count is 0. String.valueOf turns a null
        // updateTime into "null" for the comparison.
        String[] record = SpUtil.getString(key, "").split("\\|");
        return record.length > 1 && TextUtils.equals(record[0], String.valueOf(updateTime)) ? IntegerUtil.str2Int(record[1], 0) : 0;
    }

    /* ================================================== 素材 ======= */

    protected String getAdRootDir() {
        return "bbad/";
    }

    protected String getFolderPath(ADDetailBean bean) {
        // No separator is added after folderName, so a non-empty folderName needs its own trailing
        // slash. Example: "x/" and ident "abc" give selfPath + "bbad/x/abc".
        return PathUtil.getSelfPath() + getAdRootDir() + folderName + bean.getIdent();
    }

    protected String getSpKey(ADDetailBean bean) {
        return cacheKey + "_" + bean.getIdent() + "_version";
    }

    public String getSavedVersion(ADDetailBean bean) {
        return SpUtil.getString(getSpKey(bean), "");
    }

    public void saveModifiedTime(ADDetailBean bean, String path) {
        bean.setModifiedTime("" + new File(path).lastModified() / 1000);
        // Stored as "seconds|updateTime", the format isLocalValid compares against; the bean's
        // modifiedTime is also updated.
        SpUtil.putString(getSpKey(bean), bean.getModifiedTime() + "|" + bean.getUpdateTime());
    }

    protected String getAppImagePath(ADDetailBean bean) {
        // The file name comes from the image URL, so an image with a new name gets a new path in
        // the same folder.
        return getFolderPath(bean) + "/" + StringUtil.getFileName(bean.getImage());
    }

    protected String getVideoUrl(ADDetailBean bean) {
        return bean.getVideo();
    }

    protected String getAppKey(ADDetailBean bean) {
        // Channel "A016" with a non-empty getOppoAppKey uses that key; every other case uses
        // getAppKey.
        if (TextUtils.equals(App.get().channel, "A016") && !TextUtils.isEmpty(bean.getOppoAppKey())) {
            return bean.getOppoAppKey();
        }
        return bean.getAppKey();
    }

    protected void preload() {
        // Cleanup runs only when ads is non-empty. Each cached entry whose ident and updateTime
        // pair is not in adList has its folder deleted, and then adList becomes the cached list.
        if (hasAdList(ads)) {
            for (ADDetailBean old : readList(cacheKey)) {
                if (!containsVersion(adList, old)) {
                    removeLocalResources(getFolderPath(old));
                }
            }
            SpUtil.putString(cacheKey, new Gson().toJson(adList));
        }
        // The loop runs over a copy, so changes to adList during it do not affect the iteration.
        for (ADDetailBean bean : new ArrayList<>(adList)) {
            if (isNotReady(bean)) {
                downloadAdResource(bean);
            }
        }
    }

    private static boolean containsVersion(List<ADDetailBean> list, ADDetailBean bean) {
        for (ADDetailBean item : list) {
            // Both ident and updateTime must match. A new updateTime for the same ident counts as
            // another version, so the shared folder is deleted and the material is downloaded
            // again.
            if (TextUtils.equals(item.getIdent(), bean.getIdent()) && TextUtils.equals(item.getUpdateTime(), bean.getUpdateTime())) {
                return true;
            }
        }
        return false;
    }

    /** 广告平台的广告：有 zip 的交给 onAdEmpty，其他下载图片 */
    protected void preloadAds() {
        // Only beans with a missing image are handled; beans with zip material go through
        // onAdEmpty instead of a plain image download.
        for (ADDetailBean bean : new ArrayList<>(adList)) {
            if (isNotReady(bean)) {
                if (hasAdZip(bean)) {
                    onAdEmpty(bean);
                } else {
                    downloadAdResource(bean);
                }
            }
        }
    }

    /** 分龄自媒体 */
    protected void preloadRecommendAds() {
        for (ADDetailBean bean : new ArrayList<>(oneAgeList)) {
            if (isNotReady(bean)) {
                onAdEmpty(bean);
            }
        }
    }

    /** 通龄自媒体 */
    protected void preloadCommonAds() {
        for (ADDetailBean bean : new ArrayList<>(allAgeList)) {
            if (isNotReady(bean)) {
                onAdEmpty(bean);
            }
        }
    }

    /**
     * By default this only downloads the image; subclasses can override it to fetch other
     * material.
     */
    protected void onAdEmpty(ADDetailBean bean) {
        downloadAdResource(bean);
    }

    /** 下载广告图片 */
    protected void downloadAdResource(ADDetailBean bean) {
        downloadImage(bean, new AdCallback() {
            @Override
            public void onDownloaded(ADDetailBean bean, DownloadInfo info) {
                // Success and failure both end the load, so loaded becomes true even when the
                // image did not arrive.
                notifyLoaded();
            }

            @Override
            public void onDownloadFailed(ADDetailBean bean, DownloadInfo info) {
                notifyLoaded();
            }
        });
    }

    protected void notifyLoaded() {
        loaded = true;
        isLoadFinish = true;
    }

    /** 图片下载到素材目录 */
    protected void downloadImage(ADDetailBean bean, AdCallback callback) {
        // No suffix or name is given, and the files go into the ad's own folder.
        download(bean, bean.getImage(), null, null, getFolderPath(bean), callback);
    }

    /** zip 下载为 "素材目录.zip"；info.path 为不带 .zip 的路径 */
    protected void downloadFile(ADDetailBean bean, String url, AdCallback callback) {
        // The zip is named after the ident inside the shared folderName directory, beside the
        // folder that getFolderPath returns.
        download(bean, url, ".zip", bean.getIdent(), PathUtil.getSelfPath() + getAdRootDir() + folderName, callback);
    }

    private void download(final ADDetailBean bean, String url, String suffix, String name, String dir, final AdCallback callback) {
        // onStart fires even for an empty URL, which then fails at once with state 4 without
        // calling DownloadManager.
        callback.onStart(bean);
        if (TextUtils.isEmpty(url)) {
            DownloadInfo info = new DownloadInfo();
            info.state = 4;
            callback.onDownloadFailed(bean, info);
            callback.onFailure(bean, info);
            return;
        }
        final DownloadInfo info = DownloadManager.get().getDownloadInfo(url, suffix, name, dir);
        // 同一文件正在下载（另一次加载发起的）时不再下载
        if (!DOWNLOADING.add(info.path + info.suffix)) {
            // The method returns without any callback, so this caller never learns the result;
            // only the first caller's callbacks report it.
            return;
        }
        DownloadManager.get().singleDownload(info, new DownloadManager.DownloadListener() {
            @Override
            public void doDownload(DownloadInfo info) {
                // State 5 is treated as finished and state 4 as failed; other states call nothing.
                if (info.state == 4 || info.state == 5) {
                    // The key is removed before the callbacks run, so a callback can start the
                    // same download again.
                    DOWNLOADING.remove(info.path + info.suffix);
                }
                if (info.state == 5) {
                    callback.onDownloaded(bean, info);
                    callback.onSuccess(bean, info);
                } else if (info.state == 4) {
                    callback.onDownloadFailed(bean, info);
                    callback.onFailure(bean, info);
                }
            }
        });
    }

    /** 解压 path + ".zip" 到素材目录（后台线程），删除 zip */
    public void unzipAd(final String path, final ADDetailBean bean, final AdCompleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtil.unzip(path + ".zip", getFolderPath(bean));
                    // The zip is deleted only after a successful unzip. On IOException it stays on
                    // disk and the callback is not called.
                    BBFileUtil.deleteFile(path + ".zip");
                    callback.onComplete(bean);
                } catch (IOException e) {
                    LogUtil.e(e);
                    // A failed unzip still ends the load.
                    notifyLoaded();
                }
            }
        }).start();
    }

    public String buildLocalAdJson(String adjson) {
        return "";
    }

    public void removeLocalResources(String filePath) {
        BBFileUtil.removeDirectory(filePath);
    }

    /* ================================================== 交给游戏 ======= */

    public String toMediaJson(ADDetailBean bean) {
        // Serializes the trimmed ADMediaBean, not the full detail bean.
        return new Gson().toJson(subADDetail(bean));
    }

    protected ADMediaBean subADDetail(ADDetailBean bean) {
        ADMediaBean mediaBean = new ADMediaBean();
        mediaBean.setIdent(bean.getIdent());
        mediaBean.setAdID(bean.getId());
        mediaBean.setAdType(bean.getAdType());
        mediaBean.setMediaType(bean.getMediaType());
        mediaBean.setMediaAge(bean.getMediaAge());
        mediaBean.setVertiserId(bean.getVertiserId());
        // The app key is channel-adjusted, both image paths point at the local material, and
        // appLink comes from openUrl.
        mediaBean.setAppKey(getAppKey(bean));
        mediaBean.setAppName(bean.getAppName());
        mediaBean.setAppSize(bean.getAppSize());
        mediaBean.setAppLink(bean.getOpenUrl());
        mediaBean.setAppImagePath(getAppImagePath(bean));
        mediaBean.setLocalImagePath(getAppImagePath(bean));
        mediaBean.setOpenType(bean.getOpenType());
        mediaBean.setIsSystemBrowser(bean.getIsSystemBrowser());
        mediaBean.setShowNum(bean.getShowNum());
        mediaBean.setUpdateTime(bean.getUpdateTime());
        return mediaBean;
    }

    /** 默认推荐：补上类型 default，去掉已安装的和不在时间内的 */
    protected void prepareWeReList() {
        List<DefaultDataBean> list = new ArrayList<>();
        // weReList must be non-null. Beans with no type get "default" set on the shared object.
        for (DefaultDataBean bean : weReList) {
            if (TextUtils.isEmpty(bean.getAdType())) {
                bean.setAdType("default");
            }
            // With no start and no end the ad is always in time; otherwise ADUtil.inTime decides,
            // for example with only an end time set.
            boolean timeOk = TextUtils.isEmpty(bean.getStartTime()) && TextUtils.isEmpty(bean.getEndTime())
                    || ADUtil.inTime(bean.getStartTime(), bean.getEndTime());
            if (timeOk && !ApkUtil.isInstalled(ADUtil.getAppKeyWithChannel(bean))) {
                list.add(bean);
            }
        }
        // The field is replaced with the filtered list; the input list is left unchanged.
        weReList = list;
    }

    protected String getImageName(DefaultDataBean bean) {
        return bean.getImage() == null ? "" : bean.getImage();
    }

    /** 本地图片存在，或 assets 中有 imageName */
    protected boolean isImageReady(DefaultDataBean bean, String imageName) {
        // The local file is checked first. The assets lookup opens a stream only to test that the
        // file exists, and try-with-resources closes it.
        if (BBFileUtil.checkFile(bean.getLocalImagePath())) {
            return true;
        }
        try (InputStream in = App.get().getAssets().open(imageName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    protected ADMediaBean defaultDataToMediaBean(DefaultDataBean bean) {
        ADMediaBean mediaBean = new ADMediaBean();
        mediaBean.setIdent(bean.getIdent());
        mediaBean.setAdID(bean.getId());
        mediaBean.setAdType(bean.getAdType());
        // Unlike subADDetail, only the identity, type, app key, name and image paths are filled;
        // the other fields keep their ADMediaBean defaults.
        mediaBean.setAppKey(ADUtil.getAppKeyWithChannel(bean));
        mediaBean.setAppName(bean.getAppName());
        mediaBean.setAppImagePath(bean.getLocalImagePath());
        mediaBean.setLocalImagePath(bean.getLocalImagePath());
        return mediaBean;
    }
}
