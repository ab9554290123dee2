package com.jalnoren.plugins.pao;

import com.jalnoren.bean.JsonInfoBean;

import java.util.List;

/**
 * 自有广告系统插件的入口：按点位（point）处理广告列表，并把各点位的广告 JSON 交给游戏
 */
public class BBAdSystemPao {

    /** 点位的广告 JSON，没有时为 "" */
    public static String getADData(String point) {
        return "";
    }

    /** 服务器返回的广告列表 */
    public static void onHandleData(List<JsonInfoBean> list, String point) {
    }

    /** 请求失败时用缓存的广告 */
    public static void handleLocalData(String point) {
    }

    /** 已下载未安装的应用（内推） */
    public static String getLocalApkData(String point) {
        return "";
    }

    public static void handleLocalApkBlackListData(String point) {
    }

    public static void writeLocalApkShowNum(String point, String appKey, String adType) {
    }

    /** 记录展示：key 如 "selfad_1_" + ident */
    public static void writeShowTime(String key, String updateTime, String showNum) {
    }

    public static void requestParentCenterAd() {
    }

    public static void addAdWebView(String point) {
    }
}
