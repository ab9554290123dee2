package com.jalnoren.aiolos.okhttp3;

/**
 * 包装 OkHttp 的 Call
 */
public class Call {

    private final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }
}
