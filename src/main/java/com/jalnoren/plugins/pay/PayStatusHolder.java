/*
 * Three mutable static fields that any code can read or write; they start as false, false and
 * null.
 */
package com.jalnoren.plugins.pay;

/**
 * 最近一次支付（微信小程序）的结果
 */
public class PayStatusHolder {
    public static boolean payResultReceived;
    public static boolean paySuccess;
    public static String payInfo;
}
