/*
 * Keeps the on-device data behind the app box as a singleton. It syncs an icon library from the
 * server into C.Path.ICON_PATH, caches a new-apps list, and maintains a stored enjoy list that
 * begins with the host app. It also counts these lists to decide whether the box is shown. Icon
 * sync runs fetchIconLib, then handleIconLib, then either a bulk zip download or compareIcons.
 * compareIcons fills downloadList, which downloadIcon and downloadNext drain one icon at a time
 * before saveIconList stores iconBeans as JSON. init must run first so the enjoy list is cleaned,
 * and shouldShowBox counts from stored data written by earlier requests.
 */
package com.jalnoren.plugin.box.manager;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.listeners.UpzipListener;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.plugin.box.BoxConfig;
import com.jalnoren.plugin.box.bean.AppBean;
import com.jalnoren.plugin.box.bean.IconBean;
import com.jalnoren.plugin.box.bean.IconLibBean;
import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.plugin.box.bean.NewAppBean;
import com.jalnoren.plugin.box.bean.NewAppListBean;
import com.jalnoren.plugin.box.data.local.BoxDataStore;
import com.jalnoren.plugin.box.network.api.BoxApi;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.ZipUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.jalnoren.utils.downloadutils.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BoxManager {

    /**
     * The holder class is loaded on the first call, so INSTANCE is created lazily and only once.
     */
    public static synchronized BoxManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final BoxManager INSTANCE = new BoxManager();
    }

    public List<NewAppBean> newAppList;
    public List<ADMediaBean> uninstallList;
    public List<AppBean> enjoyList;
    /**
     * Stays -1 while the box has enough content. shouldShowBox sets it to 0 when it shows the box
     * only because the device is offline.
     */
    public int displayState = -1;
    private List<IconLibBean.DataBean> iconLibData;
    private List<IconBean> iconBeans;
    /**
     * Queue of icons still to fetch. The head entry is the one being downloaded, and downloadNext
     * removes it when its callback fires.
     */
    private List<IconBean> downloadList;
    /**
     * Snapshot of the stored icon JSON taken in handleIconLib. saveIconList compares against it to
     * skip rewriting unchanged data.
     */
    private String localIconJson;
    /**
     * Computed at construction and refreshed by fetchIconLib. fetchNewApps reads whichever value
     * was set last.
     */
    private String languageCode = UIUtil.getLanguageInt() + "";
    /**
     * Counts failed icon-library requests across this instance's lifetime. onFail checks it before
     * retrying.
     */
    private int retryCount;


    /**
     * Without SD write permission nothing is set up, and uninstallList and enjoyList stay null.
     * The count methods tolerate null lists.
     */
    public void init() {
        if (!App.writeSDCard) {
            return;
        }
        uninstallList = new ArrayList<>();
        enjoyList = new ArrayList<>();

        // The data store must be initialised before refreshEnjoyList reads and writes
        // "RUN_APP_ENJOY".
        BoxDataStore.getInstance().init();
        refreshEnjoyList();
    }

    /**
     * 获取icon图标库json
     */
    public void fetchIconLib() {
        // Icon sync runs only on Wi-Fi, and every retry re-checks this condition.
        if (!NetUtil.isWiFiActive()) {
            return;
        }
        if (!App.writeSDCard) {
            return;
        }
        String url = UrlUtil.getURL4JalnorenManager() + "api.php/v4/get_and_logo_list";
        // Stored in a field because fetchNewApps reuses it.
        languageCode = UIUtil.getLanguageInt() + "";
        BoxApi.getInstance().getIconLib(url, languageCode).enqueue(new BBCallback<IconLibBean>() {
            @Override
            protected void onSuccess(Call<IconLibBean> call, Response<IconLibBean> response) throws Exception {
                IconLibBean iconLibBean = response.body();
                LogUtil.e("本地巴士车盒子", "data = " + new Gson().toJson(iconLibBean));
                //判断请求是否返回成功，1：成功
                if ("1".equals(iconLibBean.getStatus())) {
                    //获取iconlist，与本地对比
                    handleIconLib(iconLibBean);
                }
            }

            @Override
            protected void onFail(String msg) throws Exception {
                LogUtil.e("本地巴士车盒子", "icon获取异常");
                // The check comes before the increment. Failures seen at counts 0, 1 and 2 retry,
                // so there are at most three retries after the first request.
                if (retryCount < 3) {
                    fetchIconLib();
                }
                retryCount++;
            }
        });
    }

    /**
     * 新品列表请求
     */
    private void fetchNewApps() {
        // Any active network is enough here. The "2" argument and the channel are passed to the
        // API unchanged.
        if (!NetUtil.isNetActive()) {
            return;
        }
        String url = UrlUtil.getURL4JalnorenManager() + "api.php/v4/get_new_app";
        BoxApi.getInstance().getNewApps(url, "2", languageCode, App.get().channel).enqueue(new BBCallback<NewAppListBean>() {
            @Override
            protected void onSuccess(Call<NewAppListBean> call, Response<NewAppListBean> response) throws Exception {
                NewAppListBean newAppListBean = response.body();
                // Only status "1" replaces the stored list. A failed or rejected request keeps the
                // previously saved JSON.
                if ("1".equals(newAppListBean.getStatus())) {
                    saveNewApps(newAppListBean);
                }
            }

            @Override
            protected void onFail(String msg) throws Exception {
                LogUtil.e("本地巴士车盒子", "新品列表请求失败");
            }
        });
    }

    /**
     * 存储新品数据
     */
    private void saveNewApps(NewAppListBean appListBean) {
        // An empty or missing payload is still saved, as an empty JSON array. This clears stale
        // data, and countNewApps then returns 0.
        if (appListBean.getData() == null || appListBean.getData().size() == 0) {
            LogUtil.e("本地巴士车盒子", "清空热新数据");
            List<NewAppBean> list = new ArrayList<>();
            BoxDataStore.getInstance().saveNewAppJson(new Gson().toJson(list));
        } else {
            LogUtil.e("本地巴士车盒子", "存储热新数据");
            BoxDataStore.getInstance().saveNewAppJson(new Gson().toJson(appListBean.getData()));
        }
    }

    /**
     * 处理iconLib数据
     *
     * @param iconLibBean
     */
    private void handleIconLib(IconLibBean iconLibBean) {
        //data赋值
        iconLibData = iconLibBean.getData();
        //本地json
        localIconJson = BoxDataStore.getInstance().getIconJson();
        // Only the first DataBean is used, both for the icon list and for the zip name.
        if (iconLibData != null && iconLibData.size() > 0) {
            iconBeans = iconLibData.get(0).getIconBeen();
            // hasIconCache may delete the icon directory as a side effect, which forces the zip
            // branch.
            if (hasIconCache()) {
                LogUtil.e("本地巴士车盒子", "有icon库");
                compareIcons(iconBeans, localIconJson);
            } else {
                LogUtil.e("本地巴士车盒子", "无icon库");
                downloadIconZip(iconLibData.get(0).getLogozip());
                // An empty argument makes saveIconList write the full list straight away, while
                // the zip download is still running on its own thread.
                saveIconList("");
            }
        }
    }

    /**
     * 存储icon列表字符串
     *
     * @param strJson
     */
    private void saveIconList(String strJson) {
        // Nothing is written when iconBeans is null or empty. It serializes iconBeans as it stands
        // at call time, including entries removed by downloadNext.
        if (iconBeans != null && iconBeans.size() > 0) {
            String nowJson = new Gson().toJson(iconBeans);
            // An empty snapshot forces a write. Otherwise the store is written only when the JSON
            // text changed.
            if (TextUtils.isEmpty(strJson)) {
                BoxDataStore.getInstance().saveIconJson(new Gson().toJson(iconBeans));
            } else {
                if (!strJson.equals(nowJson)) {
                    BoxDataStore.getInstance().saveIconJson(nowJson);
                }
            }
        }
    }

    /**
     * 与本地数据对比
     *
     * @param libIconBeans
     * @param localIconJson
     */
    private void compareIcons(List<IconBean> libIconBeans, String localIconJson) {//和本地比较，如果有更新，则下载
        // Icons exist on disk but there is no stored list to compare against. The directory is
        // wiped and the whole zip is fetched again, and no list is saved on this path.
        if (TextUtils.isEmpty(localIconJson)) {
            //说明只有icon无IList
            LogUtil.e("本地巴士车盒子", "本地有icon文件但无ilist文件");
            SDCardUtil.deleteDir4SDCard(C.Path.ICON_PATH);
            downloadIconZip(iconLibData.get(0).getLogozip());
            return;
        }
        List<IconBean> localIconBeans = new Gson().fromJson(localIconJson, new TypeToken<LinkedList<IconBean>>() {
        }.getType());
        //下载列表
        downloadList = new ArrayList<>();
        //缺失的icon加入下载列表
        collectMissingIcons(libIconBeans);
        if (libIconBeans != null && libIconBeans.size() > 0) {
            for (IconBean libIconBean : libIconBeans) {
                for (IconBean localIconBean : localIconBeans) {
                    if (libIconBean.getAppKey().equals(localIconBean.getAppKey())) {
                        String filePath = C.Path.ICON_PATH + "/" + libIconBean.getAppKey() + ".png";
                        // Queues an icon only when the update time differs and the png exists. A
                        // missing png was already queued by collectMissingIcons, so the existence
                        // check prevents adding it twice.
                        if (!libIconBean.getUpdatetime().equals(localIconBean.getUpdatetime()) && SDCardUtil.checkFileExist(filePath)) {
                            downloadList.add(libIconBean);
                            // Stops after the first local entry with the same appKey that triggers
                            // a download, so one library icon is queued at most once by this loop.
                            break;
                        }
                    }
                }
            }
            LogUtil.e("本地巴士车盒子", "mDlList = " + downloadList.size());
            // With nothing to download, only the changed-or-not comparison against the snapshot is
            // saved.
            if (downloadList == null || downloadList.size() == 0) {
                saveIconList(this.localIconJson);
            } else {
                // Starts the sequential chain with the head entry. If that entry has no logo path,
                // no download starts and the list is not saved on this run.
                if (downloadList.get(0).getLogo() != null) {
                    downloadIcon(downloadList.get(0));
                }
            }
        }
    }

    private void collectMissingIcons(List<IconBean> libIconBeans) {
        if (libIconBeans != null && libIconBeans.size() > 0) {
            for (IconBean libIconBean : libIconBeans) {
                // Besides checking for the png, this deletes any extensionless file named after
                // the appKey, for example ICON_PATH/abc next to ICON_PATH/abc.png.
                String filePath = C.Path.ICON_PATH + "/" + libIconBean.getAppKey();
                String fileName = filePath + ".png";
                //没有png文件，需要加入下载列表
                if (!SDCardUtil.checkFileExist(fileName)) {
                    downloadList.add(libIconBean);
                }
                //存在不带后缀的同名文件，则删除
                if (SDCardUtil.checkFileExist(filePath)) {
                    SDCardUtil.deleteFile4SDCard(filePath);
                }
            }
        }
    }

    /**
     * 下载icon图标
     */
    private void downloadIcon(IconBean iconBean) {
        String url = UrlUtil.getUrl4ResourceUrl() + iconBean.getLogo();
        LogUtil.e("本地巴士车盒子", "url = " + url);
        String fileName = iconBean.getAppKey();
        String savePath = C.Path.ICON_PATH;
        DownloadInfo downloadInfo = DownloadManager.get().getDownloadInfo(url, null, fileName, savePath);
        // Only states 5 and 4 act. Both advance the queue, so one failed icon does not stall the
        // rest. Other states are ignored.
        DownloadManager.get().singleDownload(downloadInfo, new DownloadManager.DownloadListener() {
            @Override
            public void doDownload(DownloadInfo dataInfo) {
                if (dataInfo.state == 5) {//下载完成
                    LogUtil.e("本地巴士车盒子", "下载成功 iconBean = " + iconBean.getAppKey());
                    downloadNext();
                } else if (dataInfo.state == 4) {//下载失败
                    LogUtil.e("本地巴士车盒子", "下载失败 iconBean = " + iconBean.getAppKey());
                    downloadNext();
                }
            }
        });
    }

    /**
     * 下载下一个icon文件
     */
    private void downloadNext() {

        // Assumes downloadList is non-empty. This holds because it is called only from the head
        // entry's callback.
        IconBean iconBean = downloadList.get(0);
        downloadList.remove(0);
        // The finished icon is also dropped from iconBeans, which changes what saveIconList writes
        // next.
        iconBeans.remove(iconBean);

        if (downloadList.size() > 0) {
            downloadIcon(downloadList.get(0));
        } else {
            LogUtil.e("本地巴士车盒子", "下载完毕");
            // Runs once the queue is empty and saves against the snapshot taken in handleIconLib.
            saveIconList(localIconJson);
        }
    }

    /**
     * 下载icon皮肤包
     */
    private void downloadIconZip(final String logoZip) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String url = UrlUtil.getUrl4ResourceUrl() + logoZip;
                // A resource URL that does not end in .zip is silently skipped, leaving the icon
                // directory as it is.
                if (!url.endsWith(".zip")) {
                    return;
                }
                final String fileName = StringUtil.getFileName(url);
                final String path = C.Path.ICON_PATH;
                // No file name is passed here. unzipIcons later locates the archive as path plus
                // the last segment of the URL given by StringUtil.getFileName.
                DownloadInfo downloadInfo = DownloadManager.get().getDownloadInfo(url, null, null, path);
                DownloadManager.get().singleDownload(downloadInfo, new DownloadManager.DownloadListener() {
                    @Override
                    public void doDownload(DownloadInfo dataInfo) {
                        if (dataInfo.state == 5) {//下载完成
                            LogUtil.e("本地巴士车盒子", "zip 下载成功,url = " + url);
                            unzipIcons(path, fileName, new UpzipListener() {
                                @Override
                                public void success() {
                                    LogUtil.e("本地巴士车盒子", "解压成功");
                                }

                                @Override
                                public void fail() {
                                    LogUtil.e("本地巴士车盒子", "解压失败");
                                    // A failed unzip deletes the icon directory path itself, so
                                    // the next sync treats the cache as missing.
                                    SDCardUtil.deleteFile4SDCard(path);
                                }
                            });
                        } else if (dataInfo.state == 4) {//下载失败
                            LogUtil.e("本地巴士车盒子", "下载失败");
                        }
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 解压icon图标
     */
    private void unzipIcons(final String path, String fileName, final UpzipListener listener) {
        LogUtil.e("本地巴士车盒子", "upZip 解压 path = " + path);
        final String zipPath = path + "/" + fileName;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Extracts into the same directory that holds the zip. The archive is deleted
                    // only when SD writing is allowed, and success is reported after that.
                    ZipUtil.unzip(zipPath, path);

                    if (App.writeSDCard) {
                        SDCardUtil.deleteFile4SDCard(zipPath);
                    }

                    listener.success();
                    LogUtil.e("本地巴士车盒子", "zip 删除");
                } catch (Exception e) {
                    listener.fail();
                    LogUtil.e("本地巴士车盒子", e.toString());
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 是否有缓存
     *
     * @return
     */
    private boolean hasIconCache() {
        boolean hasIcon = false;
        if (SDCardUtil.checkFileExist(C.Path.ICON_PATH)) {
            File[] files = new File(C.Path.ICON_PATH).listFiles();
            // The cache counts only with at least 100 entries, zip and other files included. For
            // example, 99 entries delete the whole directory and return false, which sends
            // handleIconLib down the zip path.
            if (files != null && files.length >= 100) {
                hasIcon = true;
            } else {
                //缺少太多文件，删除重新下载
                SDCardUtil.deleteDir4SDCard(C.Path.ICON_PATH);
            }
        }
        return hasIcon;
    }

    /**
     * 刷新生活空间列表(把要删除的删除，把自有应用添加进去)
     */
    private void refreshEnjoyList() {
        // If the host package is in BoxConfig.EXCLUDED_PACKAGES, the stored enjoy list is left
        // untouched.
        for (String packName : BoxConfig.EXCLUDED_PACKAGES) {
            if (App.get().packName.equals(packName)) {
                return;
            }
        }
        String enjoyJson = getEnjoyJson();
        if (TextUtils.isEmpty(enjoyJson)) {
            saveDefaultEnjoy();
        } else {
            updateEnjoyList(enjoyJson);
        }
    }

    /**
     * 获取生活空间列表数据
     *
     * @return
     */
    private String getEnjoyJson() {
        return BoxDataStore.getInstance().getString("RUN_APP_ENJOY");
    }

    /**
     * 获取生活空间的包名列表，包括自有应用
     *
     * @return
     */
    public List<String> getInstalledEnjoyPackages() {
        // The null check covers a list that is not stored. The result always starts with the host
        // package and adds only other entries that are currently installed.
        List<AppBean> appBeens = new Gson().fromJson(getEnjoyJson(), new TypeToken<List<AppBean>>() {
        }.getType());
        List<String> enjoyPacks = new ArrayList<>();
        enjoyPacks.add(App.get().packName);
        //如果gson转换出来的对象不为空
        if (appBeens != null && !appBeens.isEmpty()) {
            for (int i = 0; i < appBeens.size(); i++) {
                if (!TextUtils.equals(App.get().packName, appBeens.get(i).getAppKey()) && ApkUtil.isInstalled(appBeens.get(i).getAppKey())) {
                    //不是自有应用，且已经被安装了
                    enjoyPacks.add(appBeens.get(i).getAppKey());
                }
            }
        }
        return enjoyPacks;
    }

    /**
     * 删除生活空间旧数据
     *
     * @param enjoyJson 生活空间json
     */
    private void updateEnjoyList(String enjoyJson) {
        // Called only with non-empty JSON. It removes blank keys, the host's own entry and
        // uninstalled apps, then puts a fresh host entry first.
        LinkedList<AppBean> appList = new Gson().fromJson(enjoyJson, new TypeToken<LinkedList<AppBean>>() {
        }.getType());
        Iterator<AppBean> iterator = appList.iterator();
        while (iterator.hasNext()) {
            AppBean appBean = iterator.next();
            //如果当前迭代器中的appKey为空，或者与当前应用的packName相同，或者没有安装
            if (TextUtils.isEmpty(appBean.getAppKey()) || TextUtils.equals(appBean.getAppKey(), App.get().packName) || !ApkUtil.isInstalled(appBean.getAppKey())) {
                LogUtil.e("remove = " + appBean.getAppKey());
                iterator.remove();
            }
        }
        appList.addFirst(createSelfBean());
        //最多21个
        if (appList.size() == 22) {
            appList.remove(21);
        }
        saveEnjoyList(appList);
    }

    /**
     * 当生活空间列表为空时，初始化生成自有应用
     */
    private void saveDefaultEnjoy() {
        // The time is stored as epoch milliseconds in string form, the same format createSelfBean
        // uses.
        long time = System.currentTimeMillis();
        AppBean selfBean = new AppBean();
        selfBean.setAppKey(App.get().packName);
        selfBean.setTime(time + "");
        List<AppBean> tmp = new ArrayList<>();
        tmp.add(selfBean);
        String defaultJson = new Gson().toJson(tmp);
        BoxDataStore.getInstance().putString("RUN_APP_ENJOY", defaultJson);
    }

    /**
     * 返回当前时间的自有应用实体类
     *
     * @return
     */
    private AppBean createSelfBean() {
        AppBean appBean = new AppBean();
        long time = System.currentTimeMillis();
        appBean.setTime(time + "");
        appBean.setAppKey(App.get().packName);
        return appBean;
    }

    /**
     * 保存生活空间列表
     *
     * @param appBeenList
     */
    private void saveEnjoyList(LinkedList<AppBean> appBeenList) {
        String enjoyJson = new Gson().toJson(appBeenList);
        BoxDataStore.getInstance().putString("RUN_APP_ENJOY", enjoyJson);
    }

    /**
     * 是否需要显示盒子，数据总数不少于2个时显示
     */
    public boolean shouldShowBox() {
        // The fetch is asynchronous. The counts below read stored JSON, so they reflect the result
        // of an earlier request, not this one.
        getInstance().fetchNewApps();

        int mNewAppListSize = 0;
        // New apps count only while online. Offline, their total contributes 0.
        if (NetUtil.isNetActive()) {
            //数量处理
            mNewAppListSize = countNewApps();
        }
        LogUtil.e("本地巴士车盒子", "mNewAppListSize = " + mNewAppListSize);
        int mEnjoyListSize = countEnjoyApps();
        LogUtil.e("本地巴士车盒子", "mEnjoyListSize = " + mEnjoyListSize);
        int mUnInstallListSize = countUninstallApps();
        LogUtil.e("本地巴士车盒子", "mUnInstallListSize = " + mUnInstallListSize);
        boolean welRe = DefaultSelfAdManager.get().checkWelRe();
        // The box shows when the three counts together reach 2, for example 1 new app plus 1 enjoy
        // app. Below that, it shows only offline with checkWelRe true, setting displayState 0.
        // Otherwise it returns false and leaves displayState unchanged.
        if ((mUnInstallListSize + mEnjoyListSize + mNewAppListSize) < 2) {
            if (!NetUtil.isNetActive() && welRe) {
                displayState = 0;
                return true;
            } else {
                return false;
            }
        } else {
            displayState = -1;
            return true;
        }
    }

    /**
     * 新品列表数量
     */
    private int countNewApps() {
        String json = BoxDataStore.getInstance().getNewAppJson();
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        // Also refreshes the public newAppList field, so callers see the same filtered list that
        // was counted.
        newAppList = new Gson().fromJson(json, new TypeToken<List<NewAppBean>>() {
        }.getType());
        if (newAppList != null && !newAppList.isEmpty()) {
            Iterator<NewAppBean> iterator = newAppList.iterator();
            while (iterator.hasNext()) {
                NewAppBean next = iterator.next();
                //与当前应用的packName相同，或者图标不完整，则移除
                if (TextUtils.equals(next.getAppKey(), App.get().packName) || !ADUtil.iconIsComplete(next.getAppKey())) {
                    iterator.remove();
                }
            }
            return newAppList.size();
        }
        return 0;
    }

    /**
     * 好玩列表数量
     */
    private int countEnjoyApps() {
        String enjoyJson = BoxManager.getInstance().getEnjoyJson();
        if (!TextUtils.isEmpty(enjoyJson)) {//判空
            if (enjoyList != null) {
                enjoyList.clear();
            }
            // Rebuilds the public enjoyList from the stored JSON on every call.
            enjoyList = new Gson().fromJson(enjoyJson, new TypeToken<List<AppBean>>() {
            }.getType());
            if (enjoyList != null && enjoyList.size() > 0) {
                Iterator<AppBean> iterator = enjoyList.iterator();
                while (iterator.hasNext()) {
                    AppBean appBean = iterator.next();
                    // The stored list keeps the host entry first, but this filter removes it, so
                    // the count covers only other installed apps with complete icons.
                    if (!ApkUtil.isInstalled(appBean.getAppKey()) || TextUtils.equals(appBean.getAppKey(), App.get().packName) || !ADUtil.iconIsComplete(appBean.getAppKey())) {
                        iterator.remove();
                    }
                }
                return enjoyList.size();
            }
        }
        return 0;
    }

    /**
     * 应用列表数量
     */
    private int countUninstallApps() {
        if (uninstallList != null) {
            uninstallList.clear();
        }
        // Reads locally cached data under the key "7". The public uninstallList field receives the
        // parsed list.
        String uninstalledData = BBAdSystemPao.getLocalApkData("7");
        if (TextUtils.isEmpty(uninstalledData)) {
            return 0;
        }
        uninstallList = new Gson().fromJson(uninstalledData, new TypeToken<List<ADMediaBean>>() {
        }.getType());
        if (uninstallList != null && uninstallList.size() > 0) {
            return uninstallList.size();
        }
        return 0;
    }

    /**
     * 获取当前渠道对应的AppKey
     *
     * @param bean
     * @return
     */
    public static String getAppKeyForChannel(IconViewBean bean) {
        String appKey = bean.getAppKey();
        // For channel "A016", the bean's alternate key replaces the default one whenever it is
        // non-empty.
        if (TextUtils.equals(App.get().channel, "A016") && !TextUtils.isEmpty(bean.getOppoAppKey())) {
            appKey = bean.getOppoAppKey();
        }
        return appKey;
    }

    /**
     * 获取网络状态
     *
     * @return 返回网络状态
     */
    public static String getNetworkStatus() {
        // Only two labels are returned, and any active connection gets the second one, Wi-Fi
        // included.
        if (!NetUtil.isNetActive()) {
            return "无网络";
        } else {
            return "数据网络";
        }
    }

}
