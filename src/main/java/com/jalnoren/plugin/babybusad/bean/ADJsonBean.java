/*
 * Holds one ad position's three lists; SelfImageAdStrategy reads each one through its getter and
 * passes it to parseAdList.
 */
package com.jalnoren.plugin.babybusad.bean;

import com.jalnoren.bean.ADDetailBean;

import java.util.List;

/**
 * 一个点位的广告：ad 广告平台，common 通龄自媒体，specage 分龄自媒体
 */
public class ADJsonBean {
    private List<ADDetailBean> ad;
    private List<ADDetailBean> common;
    private List<ADDetailBean> specage;

    /**
     * The lists are stored as passed, without copying, so later changes by the caller show
     * through.
     */
    public ADJsonBean(List<ADDetailBean> ad, List<ADDetailBean> common, List<ADDetailBean> specage) {
        this.ad = ad;
        this.common = common;
        this.specage = specage;
    }

    public List<ADDetailBean> getAd() {
        return ad;
    }

    public List<ADDetailBean> getCommon() {
        return common;
    }

    public List<ADDetailBean> getSpecage() {
        return specage;
    }
}
