/*
 * Fixed lookup from advertiser type code to plugin name, built once in a static block. The
 * LinkedHashMap keeps insertion order, so getPluginNames lists the "99" plugin before the "3"
 * plugin, in a new list that callers can modify.
 */
package com.jalnoren.plugin.admanager.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告商类型与广告插件名：99 自有广告系统，3 百度
 */
public class AdPluginList {

    private static final Map<String, String> PLUGINS = new LinkedHashMap<>();

    static {
        PLUGINS.put("99", "PluginBBAdSystem");
        PLUGINS.put("3", "PluginBaiduMobAds");
    }

    public static List<String> getPluginNames() {
        return new ArrayList<>(PLUGINS.values());
    }

    /** 没有该类型时为 null */
    public static String getPluginName(String advertiserType) {
        return PLUGINS.get(advertiserType);
    }
}
