/*
 * Plain bean tracking how often one ad, keyed by ident, has been shown against its limit.
 */
package com.jalnoren.plugin.babybusad.bean;

/**
 * 广告的展示次数：showNum 上限，curShowNum 已展示
 */
public class AdShowNumBean {
    private String ident;
    /**
     * Both counts are kept as strings, so callers must parse them before comparing showNum with
     * curShowNum.
     */
    private String showNum;
    private String curShowNum;
    /**
     * Stored exactly as given; no time format is checked here.
     */
    private String updateTime;

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getShowNum() {
        return showNum;
    }

    public void setShowNum(String showNum) {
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
}
