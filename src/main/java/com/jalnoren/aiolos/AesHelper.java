/*
 * Four decoding hooks, each of which returns its first argument unchanged. The key argument of the
 * two-argument decrypt is ignored.
 */
package com.jalnoren.aiolos;

/**
 * 解出以密文保存的地址与密钥。此处不解密：各方法把值原样交出，地址取自设置（AiolosConfig）
 */
class AesHelper {

    public static String decrypt(String value) {
        return value;
    }

    public static String decrypt(String value, String key) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static String decryptKey(String value) {
        return value;
    }
}
