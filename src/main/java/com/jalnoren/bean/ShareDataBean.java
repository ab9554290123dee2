/*
 * Holds one share request; it has getters only, so nothing in this class changes a value once the
 * object exists.
 */
package com.jalnoren.bean;

/**
 * 分享请求：网址、面板标题、网页标题、描述、缩略图、平台列表（"1,2,100"，0 或空为默认）
 */
public class ShareDataBean {
    private String url;
    private String title;
    private String webViewTitle;
    private String description;
    private String imageUrl;
    /**
     * All platforms sit in one comma-separated string, e.g. "1,2,100" names three; splitting and
     * the empty or "0" default are left to callers.
     */
    private String shareTagList;
    private boolean shareFromJs;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getWebViewTitle() {
        return webViewTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareTagList() {
        return shareTagList;
    }

    public boolean isShareFromJs() {
        return shareFromJs;
    }
}
