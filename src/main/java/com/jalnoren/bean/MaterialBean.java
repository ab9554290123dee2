/*
 * Holds one piece of MV ad material: its display position, its file names and the values for what
 * opens from it, all as raw strings.
 */
package com.jalnoren.bean;

/**
 * MV 广告的素材：position 1 片头、2 暂停、其他背景；fileName 以逗号分隔
 */
public class MaterialBean {
    /**
     * Stored as a string, so compare it with "1" or "2" as text, not as a number.
     */
    private String position;
    /**
     * One string can name several files, e.g. "a.png,b.png" names two; splitting on commas is left
     * to the reader.
     */
    private String fileName;
    private String openType;
    private String appKey;
    private String openUrl;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }
}
