/*
 * Plain data holder for one slot of the ad list, exposing the slot name and three detail lists
 * through a getter and setter each.
 */
package com.jalnoren.bean;

import java.util.List;

/**
 * 广告列表中一个点位（type）的数据：ad 广告平台，common 通龄自媒体，specage 分龄自媒体
 */
public class JsonInfoBean {
    private String type;
    /**
     * Any of the three lists is null when the source JSON omits it, so check before iterating.
     */
    private List<ADDetailBean> ad;
    private List<ADDetailBean> common;
    private List<ADDetailBean> specage;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ADDetailBean> getAd() {
        return ad;
    }

    public void setAd(List<ADDetailBean> ad) {
        this.ad = ad;
    }

    public List<ADDetailBean> getCommon() {
        return common;
    }

    public void setCommon(List<ADDetailBean> common) {
        this.common = common;
    }

    public List<ADDetailBean> getSpecage() {
        return specage;
    }

    public void setSpecage(List<ADDetailBean> specage) {
        this.specage = specage;
    }
}
