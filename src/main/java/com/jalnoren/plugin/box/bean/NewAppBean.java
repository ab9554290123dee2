/*
 * Read-only entry of the new-app list with appKey, oppoAppKey and name, with getters and no
 * setters.
 */
package com.jalnoren.plugin.box.bean;

/**
 * 新品体验中的应用
 */
public class NewAppBean {
    private String appKey;
    private String oppoAppKey;
    private String appName;

    public String getAppKey() {
        return appKey;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getAppName() {
        return appName;
    }
}
