/*
 * Static helpers over the app's PackageManager and manifest metadata. Flags come from the metadata
 * with false as the default. Download state combines the APK path from PathUtil, a file-existence
 * check and a parse check. Install and launch hand off to InstallUtil and to the package's launch
 * intent.
 */
package com.jalnoren.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.utils.downloadutils.InstallUtil;

/**
 * 应用（安装包）相关工具
 */
public class ApkUtil {

    /** 是否国际版（manifest 设置 IS_INTERNATIONAL） */
    public static boolean isInternationalApp() {
        return App.get().METADATA.getBoolean("IS_INTERNATIONAL", false);
    }

    /** 是否国内渠道的国际版（manifest 设置 IS_DOMESTIC_CHANNEL_INTERNATIONAL） */
    public static boolean isDomesticChannelInternationalApp() {
        return App.get().METADATA.getBoolean("IS_DOMESTIC_CHANNEL_INTERNATIONAL", false);
    }

    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 fetch only basic info; NameNotFoundException means the package is not
            // installed.
            App.get().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledWeiXin() {
        return isInstalled("com.tencent.mm");
    }

    /** 安装包能被解析即为完整 */
    public static boolean apkIsComplete(String path) {
        // A truncated or corrupt archive cannot be parsed and gives null, so a partial download
        // counts as incomplete.
        return App.get().getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /** 安装包已下载且完整 */
    public static boolean isDownloaded(String packageName) {
        String path = PathUtil.getApkPath(packageName);
        // Existence is tested first, so a missing file is never parsed.
        return SDCardUtil.checkFileExist(path) && apkIsComplete(path);
    }

    /**
     * 安装已下载的安装包
     *
     * @param info 来源信息
     */
    public static void installApkWithInfo(String packageName, String info) {
        InstallUtil.get().install(packageName, PathUtil.getApkPath(packageName), info);
    }

    /** 应用标识即包名，去掉首尾空白 */
    public static String dealPackageName(String appKey) {
        // Null becomes "", so the path builders always receive a string.
        return appKey == null ? "" : appKey.trim();
    }

    /**
     * 启动应用
     *
     * @param isFromWonderland 告知被启动的应用是否由乐园启动
     */
    public static boolean launchApp(String packageName, boolean isFromWonderland) {
        Intent intent = App.get().getPackageManager().getLaunchIntentForPackage(packageName);
        // The intent is null when the package is absent or has no launchable activity, and that is
        // reported as false.
        if (intent == null) {
            return false;
        }
        intent.putExtra("IS_FROM_WONDERLAND", isFromWonderland);
        // This flag is required because the intent is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().startActivity(intent);
        return true;
    }
}
