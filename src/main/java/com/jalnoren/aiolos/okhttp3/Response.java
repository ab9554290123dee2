package com.jalnoren.aiolos.okhttp3;

import okhttp3.ResponseBody;

/**
 * 包装 OkHttp 的 Response
 */
public class Response {

    private final okhttp3.Response response;

    public Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public Headers headers() {
        return new Headers(response.headers());
    }

    public ResponseBody body() {
        return response.body();
    }
}
