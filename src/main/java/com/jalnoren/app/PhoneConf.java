/*
 * Converts a pixel screen size into design units in which the shorter side is 1080 units, and
 * works out the extra width beyond 16:9 on each side.
 */
package com.jalnoren.app;

/**
 * 屏幕配置：像素尺寸，以及按短边 1080 个设计单位换算的尺寸
 */
public class PhoneConf {
    /** 设计稿短边的单位数 */
    public static final float SHORT_SIDE_UNIT = 1080f;
    /** 设计稿长边的单位数（16:9） */
    public static final float LONG_SIDE_UNIT = 1920f;

    public int width;
    public int height;
    /** 每个设计单位的像素数 */
    public float unitSize;
    public int widthUnit;
    public int heightUnit;
    /** 横屏时超出 16:9 的宽度，每侧的单位数 */
    public int marginLRUnit;

    public PhoneConf(int width, int height) {
        this.width = width;
        this.height = height;
        // Example: for 2400x1080, unitSize is 1.0, widthUnit 2400, heightUnit 1080 and
        // marginLRUnit (2400-1920)/2 = 240. For a portrait screen the max clamps the margin to 0.
        unitSize = Math.min(width, height) / SHORT_SIDE_UNIT;
        widthUnit = Math.round(width / unitSize);
        heightUnit = Math.round(height / unitSize);
        marginLRUnit = Math.max(0, Math.round((widthUnit - LONG_SIDE_UNIT) / 2));
    }
}
