/*
 * Singleton wrapper around one OkHttpClient with 10 s connect and read timeouts. get and post
 * build a request and enqueue it. Results reach the caller's callback on OkHttp's background
 * threads, and the response is closed once that callback returns.
 */
package com.jalnoren.aiolos;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步 GET / 表单 POST
 */
class HttpRequester {

    /**
     * One client is shared by every request, so connections and threads are pooled.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private static class SingletonHolder {
        private static final HttpRequester instance = new HttpRequester();
    }

    private HttpRequester() {
    }

    public static HttpRequester getInstance() {
        return SingletonHolder.instance;
    }

    public void get(String url, Callback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        postWithTag(url, params, callback, null);
    }

    /**
     * @param tag 请求的标记（上报协议版本）
     */
    public void postWithTag(String url, Map<String, String> params, Callback callback, Object tag) {
        FormBody.Builder body = new FormBody.Builder();
        // Fields are added in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // A null tag means the request has no tag.
        enqueue(new Request.Builder().url(url).post(body.build()).tag(tag).build(), callback);
    }

    private void enqueue(Request request, final Callback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(call, response);
                } finally {
                    // Closed in finally so the connection is released even if the callback throws.
                    // A callback must read the body before it returns.
                    response.close();
                }
            }
        });
    }
}
