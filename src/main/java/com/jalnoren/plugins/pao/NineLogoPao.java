/*
 * isBackPressed takes no input and returns false on every call.
 */
package com.jalnoren.plugins.pao;

/**
 * 九宫格 logo 插件的入口。本应用没有该插件，返回键不由它处理。
 */
public class NineLogoPao {

    public static boolean isBackPressed() {
        return false;
    }
}
