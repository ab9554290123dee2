/*
 * Asks the device whether its screen has a notch and how large the notch is, by loading a vendor
 * class by name and calling its methods through reflection. The notch height is then converted
 * into layout design units using the global scale ratio.
 */
package com.jalnoren.utils;

import android.content.Context;

import com.taldavex.magina.autolayout.AutoLayoutConfig;

import java.lang.reflect.Method;

/**
 * 刘海判断工具
 **/
public class NotchScreenUtil {

    /**
     * 是否是刘海屏
     */
    public static boolean hasNotch(Context context) {
        // Stays false when the vendor class is absent or any reflective step throws, since the
        // exception is swallowed.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object is passed as the receiver, which invoke ignores for a static
            // method.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取刘海尺寸
     */
    public static int[] getNotchSize(Context context) {
        // The default {0, 0} is returned when loading, lookup or invocation throws.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 刘海高度（设计单位）
     */
    public static float getNotchUnitSize(Context context) {
        // Index 1 of the returned pair is divided by the scale ratio, e.g. 80 at ratio 2.0 gives
        // 40.
        return getNotchSize(context)[1] / AutoLayoutConfig.getScaleRatio();
    }
}
