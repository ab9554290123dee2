/*
 * Reports network state from ConnectivityManager's active NetworkInfo, queried afresh on each
 * call. A missing service or no active network counts as no connection. getNetworkType maps the
 * connection to the TYPE_ constants, and getNetString turns that value into a label.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalnoren.app.App;

/**
 * 网络状态
 */
public class NetUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returning null info here is treated as disconnected by each method below, since all of
        // them check for null first.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetActive() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWiFiActive() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 是否在用数据流量（已联网且不是 Wi-Fi） */
    public static boolean isUseTraffic() {
        // Connected mobile data gives true. Connected Wi-Fi or no connection gives false.
        return isNetActive() && !isWiFiActive();
    }

    /** 网络类型：0 无网络，1 Wi-Fi，2/3/4 为 2G/3G/4G */
    public static int getNetworkType() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // For a connection that is not Wi-Fi, the subtype decides the result. The five listed
        // subtypes give 2 and LTE or NR give 4. Any other subtype, including unknown, falls
        // through to 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            default:
                return TYPE_3G;
        }
    }

    /** 网络描述：WIFI、2G、3G、4G 或 NONE */
    public static String getNetString() {
        // TYPE_NONE, and any value not listed, reaches the default and yields "NONE".
        switch (getNetworkType()) {
            case TYPE_WIFI:
                return "WIFI";
            case TYPE_2G:
                return "2G";
            case TYPE_3G:
                return "3G";
            case TYPE_4G:
                return "4G";
            default:
                return "NONE";
        }
    }
}
