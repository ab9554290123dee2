/*
 * Encrypts strings with one shared AES cipher and returns Base64 text. init creates the cipher
 * once; encrypt calls it first, then re-keys the cipher, encrypts the UTF-8 bytes and encodes the
 * result. Both methods lock on the class, so calls on the shared stateful Cipher never overlap.
 */
package com.jalnoren.aiolos;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报数据加密：AES/ECB/PKCS5Padding，结果为 Base64
 */
class AesEncryptor {

    /**
     * Created lazily and reused. A Cipher keeps state between init and doFinal, so it is only
     * touched inside the class lock.
     */
    private static Cipher cipher;

    public static synchronized void init() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        }
    }

    public static synchronized String encrypt(String data, String key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        init();
        // Re-initialised on every call because each call may bring a different key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // With PKCS5 padding the ciphertext is the next multiple of 16 bytes: 5 input bytes give
        // 16 bytes, or 24 Base64 chars, and 16 input bytes give 32 bytes, or 44 chars. NO_WRAP
        // leaves no line breaks in the result.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
