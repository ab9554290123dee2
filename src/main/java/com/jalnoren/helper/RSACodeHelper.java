/*
 * Handles RSA for the client side. init() creates a 1024-bit key pair that getClentPubKey and
 * clientPriEncrypt depend on, so it must run first. serverPubEncrypt instead builds a public key
 * from a Base64 X.509 string on each call. Both encrypt paths share one routine that splits the
 * UTF-8 bytes into chunks, encrypts each separately and Base64-encodes the joined output. Failures
 * are logged and come back as an empty string.
 */
package com.jalnoren.helper;

import android.util.Base64;

import com.jalnoren.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA（1024 位，PKCS1）：客户端密钥对，以及用服务器公钥加密；长数据分段，结果为 Base64
 */
public class RSACodeHelper {

    /**
     * 117 bytes is the largest input PKCS#1 v1.5 padding allows for a 1024-bit key (128 minus 11),
     * and each chunk encrypts to 128 bytes.
     */
    private static final int BLOCK = 117;

    private KeyPair clientKeys;

    /** 生成客户端密钥对 */
    public void init() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            clientKeys = generator.generateKeyPair();
        } catch (Exception e) {
            // When generation fails, clientKeys stays null, and the client-key methods then fail.
            LogUtil.e(e);
        }
    }

    /** 客户端公钥（X.509，Base64） */
    public String getClentPubKey() {
        // This is not inside a try, so it throws a NullPointerException if init() has not produced
        // keys.
        return Base64.encodeToString(clientKeys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** 用服务器公钥（Base64 或 PEM 正文）加密 */
    public String serverPubEncrypt(String data, String serverPublicKey) {
        try {
            byte[] der = Base64.decode(serverPublicKey, Base64.DEFAULT);
            return encrypt(data, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)));
        } catch (Exception e) {
            LogUtil.e(e);
            // An empty string is the only failure signal callers get.
            return "";
        }
    }

    /** 用客户端私钥加密（服务器用客户端公钥解开） */
    public String clientPriEncrypt(String data) {
        try {
            return encrypt(data, clientKeys.getPrivate());
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
    }

    private static String encrypt(String data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk is a separate doFinal, e.g. 300 bytes split as 117, 117 and 66 give 384 bytes
        // of ciphertext before Base64; empty input gives an empty result.
        for (int i = 0; i < bytes.length; i += BLOCK) {
            out.write(cipher.doFinal(bytes, i, Math.min(BLOCK, bytes.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
