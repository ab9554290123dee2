package com.jalnoren.aiolos.okhttp3;

/**
 * 包装 OkHttp 的 Headers
 */
public class Headers {

    private final okhttp3.Headers headers;

    public Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    public String get(String name) {
        return headers.get(name);
    }
}
