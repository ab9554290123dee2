/*
 * Builds the common request header as a JSON string of app and device fields: package, version
 * code, channel, device id, OS release and language. getMd5Sign() returns the MD5 of any string as
 * 32 lowercase hex digits.
 */
package com.jalnoren.utils.downloadutils.requestheader;

import android.content.Context;
import android.os.Build;

import com.jalnoren.app.App;
import com.jalnoren.utils.deviceutils.DeviceUtil;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 请求公共头：应用与设备信息（JSON）及其 md5 签名
 */
public class CommonHeaderUtil {

    public static String getCommonHeader(Context context) {
        JsonObject header = new JsonObject();
        header.addProperty("platform", "2");
        header.addProperty("app_key", context.getPackageName());
        header.addProperty("version_code", App.get().versionCode);
        header.addProperty("channel", App.get().channel);
        header.addProperty("device_id", DeviceUtil.getDeviceId(context));
        header.addProperty("os_version", Build.VERSION.RELEASE);
        header.addProperty("language", Locale.getDefault().getLanguage());
        // Gson's JsonObject keeps insertion order, so the same inputs give the same string, and
        // therefore the same MD5.
        return header.toString();
    }

    /** 32 位小写 md5 */
    public static String getMd5Sign(String data) {
        try {
            // UTF-8 is used explicitly so that text outside ASCII hashes the same whatever the
            // device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number. %032x pads leading zeros, so a digest
            // starting with byte 0x0a still yields 32 characters instead of 31.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
