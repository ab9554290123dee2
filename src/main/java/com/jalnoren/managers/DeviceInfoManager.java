/*
 * Answers whether any other installed package shares this product family's package prefix,
 * returning the answer as "1" or "0".
 */
package com.jalnoren.managers;

import android.content.pm.PackageInfo;

import com.jalnoren.app.App;

/**
 * 设备上的信息
 */
public class DeviceInfoManager {

    private static final String PRODUCT_PREFIX = "com.ralbetec.jalnoren.";
    private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();

    public static DeviceInfoManager get() {
        return INSTANCE;
    }

    /** 设备上只装了本产品一个（同系列产品）时为 "1"，否则 "0" */
    public String isOnlyOneJalnorenAppStr() {
        String self = App.get().getPackageName();
        // Scans every installed package; the first match with the prefix that is not this app ends
        // the loop with "0".
        for (PackageInfo info : App.get().getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(PRODUCT_PREFIX) && !info.packageName.equals(self)) {
                return "0";
            }
        }
        // Reached only when no other family package was found, including when this app is the sole
        // match.
        return "1";
    }
}
