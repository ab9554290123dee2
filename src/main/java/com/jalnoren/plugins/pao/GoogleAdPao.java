/*
 * Stub entry point: getADData returns "" for any point, and both handlers ignore their arguments.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.GoogleDataBean;

/**
 * Google 广告插件（海外版）的入口。本应用没有该插件。
 */
public class GoogleAdPao {

    public static String getADData(String point) {
        return "";
    }

    public static void handleLocalData(String point) {
    }

    public static void onHandleGoogleData(GoogleDataBean data, String point) {
    }
}
