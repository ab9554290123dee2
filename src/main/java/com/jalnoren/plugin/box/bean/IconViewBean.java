/*
 * Mutable view model for one icon in the box: appKey, oppoAppKey, display name and icon path, all
 * filled through setters.
 */
package com.jalnoren.plugin.box.bean;

/**
 * 宝箱中显示的一个图标
 */
public class IconViewBean {
    /**
     * BoxLayout uses this key to launch, install and look up the label, and falls back to it as
     * the name when nothing else is found.
     */
    private String appKey;
    private String oppoAppKey;
    private String appName;
    /**
     * BoxLayout reads paths starting with "res/" from assets and treats any other value as a file
     * path.
     */
    private String iconPath;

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

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
