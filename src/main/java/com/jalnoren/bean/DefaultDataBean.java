/*
 * Holds one bundled default recommendation entry. Every field has a getter, but only the local
 * image path and the ad type have setters, so those two are the values callers change after
 * loading.
 */
package com.jalnoren.bean;

/**
 * 默认推荐数据
 */
public class DefaultDataBean {
    private String id;
    private String ident;
    private String appKey;
    private String oppoAppKey;
    private String appName;
    private String image;
    private String localImagePath;
    /**
     * Start and end times are kept as raw strings, and no parsing or range check happens here.
     */
    private String startTime;
    private String endTime;
    /**
     * DefaultSelfAdManager overwrites this with "default" on every entry it loads, whatever the
     * source held.
     */
    private String adType;

    public String getId() {
        return id;
    }

    public String getIdent() {
        return ident;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getImage() {
        return image;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }
}
