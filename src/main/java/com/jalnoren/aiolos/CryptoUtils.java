/*
 * Supplies the upload encryption key: decryptToken returns the fixed string unchanged.
 */
package com.jalnoren.aiolos;

/**
 * 上报数据的加密密钥
 */
class CryptoUtils {

    // 16 字节，AES-128
    private static final String TOKEN = "aiolos.upload.k1";

    /**
     * 密钥以密文保存时在此解出；此处原样交出
     */
    public static String decryptToken() {
        return TOKEN;
    }
}
