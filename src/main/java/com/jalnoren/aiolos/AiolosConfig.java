/*
 * Process-wide static settings read by the other classes. init fills them from the manifest
 * meta-data, the package info and saved preferences. Until init runs, fields such as deviceId,
 * appVersion and packageName hold their defaults, and the URLs are null.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnoren.app.App;

import java.util.UUID;

/**
 * Description : SDK 配置
 */
class AiolosConfig {

    // 应用包名与版本（上报的 apk、ave）
    public static String sdkName;
    public static String sdkVersion;
    // 流量跟踪事件的 spv（本应用版本）
    public static String trackVersion;
    // 区域查询地址
    public static String areaUrl;
    // 激活上报的服务地址
    public static String baseUrl;
    // 数据上报的服务地址
    public static String apiHost;
    // 页面统计开关的查询地址
    public static String pageStatusUrl;
    public static String version;
    // 上报模式："2" 可带设备标识，"3" 带游戏 id 且 session 超时 30 分钟
    public static String reportMode = "1";
    public static String gameId = "";
    public static String deviceId = "";
    public static String deviceType;
    public static String appVersion = "";
    public static String appPackageName;
    public static String packageName = "";
    // 用户 id
    public static String eudValue = "";
    public static String sessionId = "0";

    public static boolean collectDeviceIds;
    public static boolean pageTrackingEnabled;

    // 本应用首次启动时间（s）
    public static long activityTime;
    public static long firstStartupTime;

    /**
     * 服务地址取自 meta-data API_HOST
     */
    public static void init(Context context) throws PackageManager.NameNotFoundException {
        // Trailing slashes are stripped so the paths below can each start with one; a host ending
        // in "//" loses both. With no API_HOST every URL stays relative, e.g.
        // "/index.php/Api/Area/get".
        String host = App.get().METADATA.getString("API_HOST", "").replaceAll("/+$", "");
        apiHost = host;
        baseUrl = host;
        areaUrl = host + "/index.php/Api/Area/get";
        pageStatusUrl = host + "/index.php/Api/Page/status";

        packageName = context.getPackageName();
        appPackageName = packageName;
        sdkName = packageName;
        // One versionName string is reused below as the sdk, overall and track versions.
        appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        sdkVersion = appVersion;
        version = appVersion;
        trackVersion = appVersion;
        deviceType = Build.MODEL;

        deviceId = AiolosPrefs.getString(context, "deviceid", "");
        // The UUID is created on the first launch and saved, so later launches reuse it until the
        // preferences are cleared.
        if ("".equals(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            AiolosPrefs.saveString(context, "deviceid", deviceId);
        }
        // firstStartupTime 只在首次启动时由 AiolosCore 设置
        if (firstStartupTime > 0) {
            // Only a positive value is saved; at zero the value stored earlier stays.
            AiolosPrefs.saveLong(context, "firststartuptime", firstStartupTime);
        }
        // Read back after the possible save, so this equals firstStartupTime when that was set,
        // else the earlier saved value, or 0 if none was ever saved.
        activityTime = AiolosPrefs.getLong(context, "firststartuptime", 0L);
    }
}
