/*
 * Both calls ignore their arguments, so an OkHttp builder passed in stays exactly as the caller
 * built it.
 */
package com.jalnoren.plugins.pao;

import okhttp3.OkHttpClient;

/**
 * 日志插件的入口。本应用没有日志插件：不记录游戏日志，不加网络日志拦截器。
 */
public class LogPao {

    public static void addGameLog(String msg, String tag, int level) {
    }

    public static void addLoggingInterceptor(OkHttpClient.Builder builder) {
    }
}
