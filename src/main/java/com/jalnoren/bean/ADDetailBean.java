/*
 * Plain mutable holder for one ad record. Every property except the material list is a String with
 * a matching getter and setter, and nothing here validates, converts or sets defaults. Number-like
 * values such as sizes, counts and times stay as text, so callers parse them and must handle null
 * or malformed strings. Fields start as null and read as null until set.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 广告服务返回的单条广告（时间为秒）
 */
public class ADDetailBean {
    /**
     * id and ident are separate fields with independent setters, and nothing here keeps them
     * consistent.
     */
    private String id;
    private String ident;
    private String adType;
    private String mediaType;
    private String mediaAge;
    private String vertiserId;
    private String appKey;
    /**
     * oppoAppKey is stored separately from appKey. Setting one never changes the other.
     */
    private String oppoAppKey;
    private String appName;
    /**
     * Kept as text exactly as given. Any unit or number format is up to the producer and consumer.
     */
    private String appSize;
    /**
     * image and localImagePath are independent. Setting one does not fill or clear the other.
     */
    private String image;
    private String localImagePath;
    /**
     * Width and height are strings. Computing an aspect ratio means parsing both first, e.g. "720"
     * and "1280" give 0.5625.
     */
    private String imageWidth;
    private String imageHeight;
    private String openType;
    private String openUrl;
    /**
     * A String, not a boolean, so callers decide which text counts as true.
     */
    private String isSystemBrowser;
    private String clickUrl;
    private String exposureUrl;
    private String unlockUrl;
    /**
     * Nothing checks that startTime comes before endTime. A range test must parse both and treat
     * null as missing.
     */
    private String startTime;
    private String endTime;
    /**
     * showNum and curShowNum are separate text values. Comparing them needs numeric parsing,
     * because string order puts "10" before "9".
     */
    private String showNum;
    private String curShowNum;
    /**
     * updateTime and modifiedTime are separate. Neither setter touches the other.
     */
    private String updateTime;
    private String modifiedTime;
    /**
     * adZip, pzip and pmaterial are plain strings, and no file handling happens in this class.
     */
    private String adZip;
    private String pzip;
    private String pmaterial;
    private String adKey;
    private String welcomeStatus;
    private String bannerTitle;
    private String position;
    private String video;
    private String videoType;
    /**
     * videoTime is text like the other times. Parse it before any arithmetic.
     */
    private String videoTime;
    private String iqyId;
    /**
     * The only non-String field. It may be null, and an empty list is kept as given.
     */
    private List<MaterialBean> mvMaterialList;

    public String getId() {
        // Getters return the stored value directly, so an unset field reads as null.
        return id;
    }

    public void setId(String id) {
        // Setters overwrite any previous value, including with null.
        this.id = id;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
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

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public void setOppoAppKey(String oppoAppKey) {
        this.oppoAppKey = oppoAppKey;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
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

    public String getUnlockUrl() {
        return unlockUrl;
    }

    public void setUnlockUrl(String unlockUrl) {
        this.unlockUrl = unlockUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
        // No check links showNum to curShowNum when either is set.
        this.showNum = showNum;
    }

    public String getCurShowNum() {
        return curShowNum;
    }

    public void setCurShowNum(String curShowNum) {
        this.curShowNum = curShowNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getAdZip() {
        return adZip;
    }

    public void setAdZip(String adZip) {
        this.adZip = adZip;
    }

    public String getPzip() {
        return pzip;
    }

    public void setPzip(String pzip) {
        this.pzip = pzip;
    }

    public String getPmaterial() {
        return pmaterial;
    }

    public void setPmaterial(String pmaterial) {
        this.pmaterial = pmaterial;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getWelcomeStatus() {
        return welcomeStatus;
    }

    public void setWelcomeStatus(String welcomeStatus) {
        this.welcomeStatus = welcomeStatus;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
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

    public List<MaterialBean> getMvMaterialList() {
        // Returns the stored list itself, not a copy, so changes made through it affect this bean.
        return mvMaterialList;
    }

    public void setMvMaterialList(List<MaterialBean> mvMaterialList) {
        // Stores the caller's list reference. Later edits to that list show up through
        // getMvMaterialList.
        this.mvMaterialList = mvMaterialList;
    }
}
