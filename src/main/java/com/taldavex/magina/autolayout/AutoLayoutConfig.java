/*
 * Reads the pixel size of one design unit from App's phone configuration on each call, with no
 * caching.
 */
package com.taldavex.magina.autolayout;

import com.jalnoren.app.App;

/**
 * 适配配置：设计稿短边 1080 个单位
 */
public class AutoLayoutConfig {

    /** 每个设计单位的像素数 */
    public static float getScaleRatio() {
        return App.getPhoneConf().unitSize;
    }
}
