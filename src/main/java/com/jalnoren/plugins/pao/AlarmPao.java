/*
 * Entry point whose showHint ignores its type argument and returns without effect.
 */
package com.jalnoren.plugins.pao;

/**
 * 宝宝闹钟提醒插件的入口。本应用没有该插件，不显示提醒。
 */
public class AlarmPao {

    public static void showHint(String type) {
    }
}
