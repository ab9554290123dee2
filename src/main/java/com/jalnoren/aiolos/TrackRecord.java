/*
 * Plain holder for one jump between apps. It holds the source and target package and version, a
 * track id, sub position, action type, click and activity times, and cs, all as strings. Each
 * field has a plain getter and setter with no checks or defaults, so an unset field reads back as
 * null. Callers must turn times and numbers into text before storing them and parse them back
 * after reading.
 */
package com.jalnoren.aiolos;

/**
 * 一条应用间跳转记录（utm）
 */
class TrackRecord {

    private String type;
    private String sourcePackage;
    private String targetPackage;
    private String sourceVersion;
    private String targetVersion;
    private String trackId;
    private String subPosition;
    private String actType;
    private String clickTime;
    private String activityTime;
    private String cs;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getSubPosition() {
        return subPosition;
    }

    public void setSubPosition(String subPosition) {
        this.subPosition = subPosition;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }
}
