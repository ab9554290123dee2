package com.taldavex.magina.autolayout;

/**
 * 适配单位
 */
public class AutoLayoutHelper {

    /** 每个设计单位的像素数，同 AutoLayoutConfig.getScaleRatio() */
    public static float getUnitSize() {
        return AutoLayoutConfig.getScaleRatio();
    }
}
