/*
 * Pairs a decrypt that returns its input with an encrypt that runs AesEncryptor using the key from
 * CryptoUtils.decryptToken. Every JCE failure reaches the caller as a checked exception.
 */
package com.jalnoren.aiolos;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 请求参数的加解密
 */
class AesDecryptor {

    /**
     * 解出以密文保存的值；此处不解密，原样交出
     */
    public static String decrypt(String value) {
        return value;
    }

    /**
     * 用上报密钥加密
     */
    public static String encrypt(String value) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The key is fetched on each call. Its UTF-8 bytes must be 16, 24 or 32 long, or cipher
        // init throws InvalidKeyException.
        return AesEncryptor.encrypt(value, CryptoUtils.decryptToken());
    }
}
