/*
 * Describes an ad whose package has been unpacked locally: identifiers, tracking URLs, a material
 * folder and, for MV ads, a list of material entries. Every field is a string or a list with a
 * plain getter and setter and no validation, so each value is exactly what the last caller stored.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 已解压到本地的广告（folderPath 为素材目录）
 */
public class LocalADBean {
    private String adId;
    private String adType;
    private String folderPath;
    private String vertiserId;
    /**
     * Click and exposure tracking URLs are stored as given, and nothing here checks that they are
     * present or well formed.
     */
    private String clickUrl;
    private String exposureUrl;
    private String adKey;
    /**
     * Kept as a string flag, so compare it as text; this class gives it no meaning.
     */
    private String welcomeStatus;
    private String pmaterial;
    /**
     * Material entries for MV ads; MaterialBean's position picks where each one is used. The list
     * stays null until a caller sets it.
     */
    private List<MaterialBean> mvMaterialList;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getVertiserId() {
        return vertiserId;
    }

    public void setVertiserId(String vertiserId) {
        this.vertiserId = vertiserId;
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

    public String getPmaterial() {
        return pmaterial;
    }

    public void setPmaterial(String pmaterial) {
        this.pmaterial = pmaterial;
    }

    public List<MaterialBean> getMvMaterialList() {
        return mvMaterialList;
    }

    public void setMvMaterialList(List<MaterialBean> mvMaterialList) {
        this.mvMaterialList = mvMaterialList;
    }
}
