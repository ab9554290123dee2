/*
 * Builds server URLs by appending fixed paths to the API_HOST meta-data value. Nothing here
 * inserts a "/", so the host must end with one. The host is read again on every call.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 服务器地址：主机取自 manifest 的 meta-data API_HOST（以 "/" 结尾）
 */
public class UrlUtil {

    private static String getHost() {
        return App.get().METADATA.getString("API_HOST");
    }

    /** 管理后台地址，调用方再拼接 "api.php/v4/..." */
    public static String getURL4JalnorenManager() {
        return getHost();
    }

    /** 资源文件地址，调用方再拼接资源的相对路径 */
    public static String getUrl4ResourceUrl() {
        return getHost() + "res/";
    }

    /** 广告列表 */
    public static String getUrl4Json() {
        return getHost() + "api.php/v4/get_ad_list";
    }

    /** 服务器公钥 */
    public static String getUrl4PublicKey() {
        return getHost() + "api.php/v4/get_pub_key";
    }

    /** 换取 token */
    public static String getUrl4Token() {
        return getHost() + "api.php/v4/get_token";
    }
}
