/*
 * Holds one check, hasPayPlugin, which returns false unconditionally.
 */
package com.jalnoren.plugins.pao;

/**
 * 支付插件的入口。本应用没有支付插件。
 */
public class PayPao {

    public static boolean hasPayPlugin() {
        return false;
    }
}
