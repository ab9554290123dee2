/*
 * Both showVerify overloads, with or without style, ignore every argument and do nothing.
 */
package com.jalnoren.plugins.pao;

/**
 * 家长验证插件的入口。本应用没有验证插件，不显示验证界面。
 */
public class VerifyPao {

    public static void showVerify(int type, int requestCode, String from) {
    }

    public static void showVerify(int type, int requestCode, String from, int style) {
    }
}
