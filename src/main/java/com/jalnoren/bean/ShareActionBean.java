/*
 * Records one action on the share panel as platform and action code strings, plus whether the
 * share came from JavaScript.
 */
package com.jalnoren.bean;

/**
 * 分享面板上的动作：platform 平台码（1000 为面板），action 0 取消/关闭、1 成功、2 失败、3 点击/打开
 */
public class ShareActionBean {
    private String platform;
    /**
     * Kept as a string, so the codes "0" to "3" must be compared as text.
     */
    private String action;
    private boolean shareFromJs;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setShareFromJs(boolean shareFromJs) {
        this.shareFromJs = shareFromJs;
    }
}
