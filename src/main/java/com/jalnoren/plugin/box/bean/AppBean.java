/*
 * One app in the list, with its package key and last launch time, both kept as strings.
 */
package com.jalnoren.plugin.box.bean;

/**
 * 生活空间中的应用：包名与最近启动时间
 */
public class AppBean {
    private String appKey;
    private String time;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
