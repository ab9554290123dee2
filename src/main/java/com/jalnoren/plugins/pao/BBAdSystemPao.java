/*
 * Static front for the in-house ad plugin found under NAME. Calls that go through the plugin
 * return "" or do nothing when it is missing. The local-APK blacklist, show-count and show-time
 * writers call AppAdManager and AdStrategy directly, so they run either way. Ad data enters per
 * point through onHandleData or handleLocalData, and getADData and getLocalApkData return JSON
 * strings per point.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.plugin.babybusad.BBAdSystemPlugin;
import com.jalnoren.plugin.babybusad.ad.loader.AdStrategy;
import com.jalnoren.utils.PluginUtil;

import java.util.List;

/**
 * 自有广告系统插件的入口：按点位（point）处理广告列表，并把各点位的广告 JSON 交给游戏
 */
public class BBAdSystemPao {

    public static final String NAME = "PluginBBAdSystem";

    private static BBAdSystemPlugin plugin() {
        return (BBAdSystemPlugin) PluginUtil.INSTANCE.getPlugin(NAME);
    }

    /** 点位的广告 JSON，没有时为 "" */
    public static String getADData(String point) {
        // A missing plugin gives "" rather than null, so callers can use the result directly as a
        // string.
        return plugin() == null ? "" : plugin().getADData(point);
    }

    /** 服务器返回的广告列表 */
    public static void onHandleData(List<JsonInfoBean> list, String point) {
        if (plugin() != null) {
            plugin().onHandleData(list, point);
        }
    }

    /** 请求失败时用缓存的广告（"0" 为全部点位） */
    public static void handleLocalData(String point) {
        if (plugin() != null) {
            plugin().handleLocalData(point);
        }
    }

    /** 已下载未安装的应用（内推） */
    public static String getLocalApkData(String point) {
        return plugin() == null ? "" : plugin().getLocalApkData(point);
    }

    /** 去掉在该点位展示够次数的内推应用 */
    public static void handleLocalApkBlackListData(String point) {
        // Runs even without the plugin, since it goes straight to the AppAdManager singleton.
        AppAdManager.get().handleBlackList(point);
    }

    public static void writeLocalApkShowNum(String point, String appKey, String adType) {
        AppAdManager.get().writeShowNum(point, appKey, adType);
    }

    /** 记录展示：key 如 "selfad_1_" + ident */
    public static void writeShowTime(String key, String updateTime, String showNum) {
        AdStrategy.writeShowTime(key, updateTime, showNum);
    }

    /** 家长中心的福利 banner（点位 18）重新从缓存加载 */
    public static void requestParentCenterAd() {
        handleLocalData("18");
    }

    public static void addAdWebView(String point) {
        if (plugin() != null) {
            plugin().addAdWebView(point);
        }
    }
}
