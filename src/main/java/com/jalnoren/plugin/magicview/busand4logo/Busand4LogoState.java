/*
 * Holds one global flag that says whether the logo page is on screen right now.
 */
package com.jalnoren.plugin.magicview.busand4logo;

/**
 * logo 页的显示状态：显示时小伙伴只播默认动画
 */
public class Busand4LogoState {

    public static boolean isShowing;
}
