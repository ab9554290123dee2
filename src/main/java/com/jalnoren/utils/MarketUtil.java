/*
 * Sends the user to an app's page in a market app, or downloads its APK when no market can handle
 * the request. openLink picks this path for openType 1 and otherwise opens a non-empty link in a
 * viewer. updateLink checks for a market and, failing that, hands the URL and a
 * PathUtil.getApkPath target to SystemDownloadUtil.
 */
package com.jalnoren.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.utils.downloadutils.SystemDownloadUtil;

/**
 * 去应用市场或下载：有应用市场时打开市场的应用页，否则用系统下载器下载安装包
 */
public class MarketUtil {

    private static Intent marketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is needed because these intents are started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** 是否跳转渠道（设备上有应用市场） */
    public static boolean checkDownloadMarket() {
        // Probes with this app's own package name. Any activity that resolves a market details URI
        // counts as a market being present, regardless of which package is opened afterwards.
        return marketIntent(App.get().getPackageName()).resolveActivity(App.get().getPackageManager()) != null;
    }

    /**
     * 打开广告链接
     *
     * @param openType 1：去市场或下载安装包；其他：用浏览器打开链接
     */
    public static void openLink(String link, String packageName, String appName, String info, int openType) {
        if (openType == 1) {
            updateLink(link, packageName, appName, info, openType);
        } else if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }

    /**
     * 更新或下载应用：有市场时打开市场，否则下载 url（url 为空时不做处理）
     */
    public static void updateLink(String url, String packageName, String appName, String info, int openType) {
        if (checkDownloadMarket()) {
            App.get().startActivity(marketIntent(packageName));
        } else if (!TextUtils.isEmpty(url)) {
            SystemDownloadUtil.get().download(url, PathUtil.getApkPath(packageName), appName, info);
        }
    }
}
