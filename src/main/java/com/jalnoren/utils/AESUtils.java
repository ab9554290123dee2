/*
 * Symmetric helpers that share one cipher setup for both directions, where the UTF-8 bytes of the
 * key string become the raw AES key. getAESKey draws 16 characters with SecureRandom from 62
 * letters and digits. That gives 16 bytes, an AES-128 key.
 */
package com.jalnoren.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB/PKCS5Padding）加解密，密文为 Base64
 */
public class AESUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** 随机的 16 位密钥 */
    public static String getAESKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }

    public static String Encrypt(String data, String key) throws Exception {
        // NO_WRAP yields a single line without newlines, and the DEFAULT decoding in Decrypt
        // accepts that too.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String Decrypt(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Only keys of 16, 24 or 32 bytes are accepted; any other length makes init throw, and a
        // null key throws NullPointerException one step earlier.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
