/*
 * Computes the game's drawing area inside the screen: either the whole screen, or the largest
 * rectangle of the given width/height ratio, centred with equal margins. All values are fixed in
 * the constructor and only read through getters.
 */
package com.jalnoren.app;

/**
 * 游戏区域配置：全屏，或按设计比例居中、两侧（上下）留边
 */
public class GameConf {
    private final boolean fullScreen;
    private final boolean closeRotate;
    private final int width;
    private final int height;
    private final int marginLR;
    private final int marginTB;

    /**
     * @param screenW 屏幕宽（按应用方向）
     * @param screenH 屏幕高（按应用方向）
     * @param ratio   游戏设计宽高比（宽/高）
     */
    public GameConf(boolean fullScreen, boolean closeRotate, int screenW, int screenH, float ratio) {
        this.fullScreen = fullScreen;
        this.closeRotate = closeRotate;
        // A ratio of zero or less is treated like full screen, which also keeps the later division
        // by ratio from dividing by zero.
        if (fullScreen || ratio <= 0) {
            width = screenW;
            height = screenH;
        } else if (screenW > screenH * ratio) {
            height = screenH;
            width = Math.round(screenH * ratio);
        } else {
            width = screenW;
            height = Math.round(screenW / ratio);
        }
        // Integer division drops an odd leftover pixel, so size plus two margins can be one less
        // than the screen.
        marginLR = (screenW - width) / 2;
        marginTB = (screenH - height) / 2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMarginLR() {
        return marginLR;
    }

    public int getMarginTB() {
        return marginTB;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isCloseRotate() {
        return closeRotate;
    }
}
