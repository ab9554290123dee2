/*
 * Immutable configuration entry holding advertiser type, ad format, app id and unit id. Values are
 * set once in a constructor and exposed only through getters.
 */
package com.jalnoren.bean;

/**
 * 第三方广告配置：advertiserType 广告商（AdPluginList 由它找插件），adFormat 广告样式
 */
public class AdConfigItemBean {
    private String advertiserType;
    private String adFormat;
    private String adAppId;
    private String adUnitId;

    public AdConfigItemBean(String advertiserType, String adFormat) {
        // The two-argument form fills adAppId and adUnitId with "" rather than null. Those getters
        // return null only if null is passed to the four-argument form.
        this(advertiserType, adFormat, "", "");
    }

    public AdConfigItemBean(String advertiserType, String adFormat, String adAppId, String adUnitId) {
        this.advertiserType = advertiserType;
        this.adFormat = adFormat;
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
    }

    public String getAdvertiserType() {
        return advertiserType;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
