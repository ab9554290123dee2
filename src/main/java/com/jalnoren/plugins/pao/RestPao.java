/*
 * showRest takes no arguments and returns at once with no effect.
 */
package com.jalnoren.plugins.pao;

/**
 * 休息界面插件的入口。本应用没有休息插件，不显示休息界面。
 */
public class RestPao {

    public static void showRest() {
    }
}
