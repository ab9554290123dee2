/*
 * Singleton that builds a DeviceInfo snapshot from the context given to init, Build constants and
 * AiolosConfig.deviceId. init must run first, or getDeviceInfo fails on the null context.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Description : 设备信息
 */
class NetInfoProvider {

    private Context context;

    private static class SingletonHolder {
        private static final NetInfoProvider instance = new NetInfoProvider();
    }

    private NetInfoProvider() {
    }

    public static synchronized NetInfoProvider getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) {
        this.context = context;
    }

    /**
     * imei、mac 不采集，留空
     */
    public DeviceInfo getDeviceInfo() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The mask keeps only the size bits: LARGE and XLARGE count as pad, SMALL and NORMAL as
        // phone.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        DeviceInfo info = new DeviceInfo();
        info.imei = "";
        info.mac = "";
        // Read fresh on each call from the system secure settings.
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Build.TIME is in milliseconds; dividing by 1000 gives seconds.
        info.buildTime = String.valueOf(Build.TIME / 1000);
        info.deviceId = AiolosConfig.deviceId;
        info.brandId = Build.MANUFACTURER;
        info.deviceType = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
        info.deviceBrand = Build.BRAND;
        info.language = Locale.getDefault().getLanguage();
        // Current display size in pixels, so it follows orientation: 1080*2340 upright, 2340*1080
        // sideways.
        info.resolution = dm.widthPixels + "*" + dm.heightPixels;
        info.osVersion = Build.VERSION.RELEASE;
        info.deviceModel = Build.MODEL;
        return info;
    }
}
