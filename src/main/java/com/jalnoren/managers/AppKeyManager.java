/*
 * Singleton that reads third-party keys from the app's manifest metadata; mWxAppid stays empty
 * until startUp() runs.
 */
package com.jalnoren.managers;

import android.text.TextUtils;

import com.jalnoren.app.App;

/**
 * 第三方平台的 key（manifest 设置）
 */
public class AppKeyManager {

    private static final AppKeyManager INSTANCE = new AppKeyManager();

    /** 微信 AppID */
    public String mWxAppid = "";

    public static AppKeyManager get() {
        return INSTANCE;
    }

    public void startUp() {
        mWxAppid = App.get().METADATA.getString("A31", "");
    }

    /** value 为空时取 manifest 中名为 key 的设置 */
    public static String getValueWithMetadate(String value, String key) {
        // A non-empty value wins; e.g. ("", "A31") falls back to the metadata, and a key missing
        // there yields "".
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return App.get().METADATA.getString(key, "");
    }
}
