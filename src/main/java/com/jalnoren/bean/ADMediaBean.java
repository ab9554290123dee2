/*
 * Mutable holder where every field is a String with a getter and setter, and no conversion,
 * copying or validation happens. Its field set differs from ADDetailBean: it has adID, appLink,
 * appImagePath, title and adInfo, and no id, openUrl or material list. Whatever fills it must set
 * each field a consumer reads, since unset fields read as null.
 */
package com.jalnoren.bean;

/**
 * 交给游戏（及开屏、退出页）的广告数据
 */
public class ADMediaBean {
    private String ident;
    /**
     * adID is a field of its own, distinct from ident.
     */
    private String adID;
    private String adType;
    private String mediaType;
    private String mediaAge;
    private String vertiserId;
    private String appKey;
    private String appName;
    private String appSize;
    /**
     * appLink is a field separate from clickUrl, so setting one leaves the other unchanged.
     */
    private String appLink;
    /**
     * appImagePath and localImagePath are separate fields. Nothing here fills one from the other.
     */
    private String appImagePath;
    private String localImagePath;
    /**
     * Dimensions are kept as text. Parse them before any layout math.
     */
    private String imageWidth;
    private String imageHeight;
    private String openType;
    /**
     * A String, not a boolean. Callers decide which text means true.
     */
    private String isSystemBrowser;
    private String clickUrl;
    private String exposureUrl;
    /**
     * showNum is text, so compare it numerically after parsing, not as a string.
     */
    private String showNum;
    private String updateTime;
    /**
     * title is a field of this class only. The detail bean uses bannerTitle.
     */
    private String title;
    private String position;
    private String video;
    private String videoType;
    private String videoTime;
    private String iqyId;
    /**
     * A single string. Any structure inside it is left to whoever reads it.
     */
    private String adInfo;

    public String getIdent() {
        // Getters return the stored value directly, or null when never set.
        return ident;
    }

    public void setIdent(String ident) {
        // Setters replace the previous value, including with null.
        this.ident = ident;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaAge() {
        return mediaAge;
    }

    public void setMediaAge(String mediaAge) {
        this.mediaAge = mediaAge;
    }

    public String getVertiserId() {
        return vertiserId;
    }

    public void setVertiserId(String vertiserId) {
        this.vertiserId = vertiserId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getAppImagePath() {
        return appImagePath;
    }

    public void setAppImagePath(String appImagePath) {
        this.appImagePath = appImagePath;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getIsSystemBrowser() {
        return isSystemBrowser;
    }

    public void setIsSystemBrowser(String isSystemBrowser) {
        this.isSystemBrowser = isSystemBrowser;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getExposureUrl() {
        return exposureUrl;
    }

    public void setExposureUrl(String exposureUrl) {
        this.exposureUrl = exposureUrl;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getIqyId() {
        return iqyId;
    }

    public void setIqyId(String iqyId) {
        this.iqyId = iqyId;
    }

    public String getAdInfo() {
        // Returned as stored, with no parsing or default.
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }
}
