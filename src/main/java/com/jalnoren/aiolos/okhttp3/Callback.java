package com.jalnoren.aiolos.okhttp3;

import java.io.IOException;

/**
 * 请求回调（在 OkHttp 的线程上调用）
 */
public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
