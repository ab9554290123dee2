/*
 * Read-only icon library entry with getters and no setters, holding the package key, logo path and
 * update time.
 */
package com.jalnoren.plugin.box.bean;

/**
 * icon库中的一个图标：包名、图标资源路径与更新时间
 */
public class IconBean {
    private String appKey;
    private String logo;
    private String updatetime;

    public String getAppKey() {
        return appKey;
    }

    public String getLogo() {
        return logo;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
