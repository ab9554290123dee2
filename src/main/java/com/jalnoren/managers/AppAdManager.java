/*
 * Keeps a singleton list of downloaded but not installed APKs found in the public apk folder;
 * startUp() rebuilds it and getLocalApkData serves it as JSON. Show counts per slot and app are
 * stored through SpUtil under keys of the form localapk_<point>_<appKey>. handleBlackList drops
 * apps whose count for a slot has reached three, so it must run before getLocalApkData for the
 * served list to exclude them. Methods that touch the list are synchronized; writeShowNum only
 * touches stored counts.
 */
package com.jalnoren.managers;

import com.jalnoren.app.C;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.StringUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 内推应用：已下载（PUBLIC_PATH/apk/包名.apk）未安装的应用，某点位展示满 3 次后不再推
 */
public class AppAdManager {

    private static final AppAdManager INSTANCE = new AppAdManager();
    private static final int MAX_SHOW_NUM = 3;

    private final List<ADMediaBean> localApks = new ArrayList<>();

    public static AppAdManager get() {
        return INSTANCE;
    }

    public synchronized void startUp() {
        // Clearing first makes a rescan replace the list instead of appending duplicates.
        localApks.clear();
        File[] files = new File(C.Path.PUBLIC_PATH + "apk/").listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The file name without its extension is used as the package key, e.g. com.x.y.apk
            // gives com.x.y.
            String appKey = StringUtil.getFileNameWithOutExtension(file.getName());
            if (file.getName().endsWith(".apk") && !ApkUtil.isInstalled(appKey) && ApkUtil.isDownloaded(appKey)) {
                ADMediaBean bean = new ADMediaBean();
                bean.setAppKey(appKey);
                bean.setAdType("uninstall");
                bean.setLocalImagePath(PathUtil.getIconPath(appKey));
                localApks.add(bean);
            }
        }
    }

    /** JSON 列表，没有为 "" */
    public synchronized String getLocalApkData(String point) {
        return localApks.isEmpty() ? "" : new Gson().toJson(localApks);
    }

    public void writeShowNum(String point, String appKey, String adType) {
        // A missing count reads as 0, so the first show stores 1 and the third reaches
        // MAX_SHOW_NUM.
        SpUtil.putInt(showKey(point, appKey), SpUtil.getInt(showKey(point, appKey), 0) + 1);
    }

    /** 去掉在该点位展示满次数的应用 */
    public synchronized void handleBlackList(String point) {
        Iterator<ADMediaBean> iterator = localApks.iterator();
        while (iterator.hasNext()) {
            // Removal is from the shared list, so an app blacklisted for one slot stays hidden for
            // every slot until startUp runs again.
            if (SpUtil.getInt(showKey(point, iterator.next().getAppKey()), 0) >= MAX_SHOW_NUM) {
                iterator.remove();
            }
        }
    }

    private static String showKey(String point, String appKey) {
        return "localapk_" + point + "_" + appKey;
    }
}
