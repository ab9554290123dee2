/*
 * Lazily builds one shared Retrofit instance for the account API on the first getRetrofit call.
 * getRetrofit reads the base URL from ApiConfig and makes sure the OkHttp client exists via
 * buildOkHttpClient. It then wires in RxJava call adapters and Gson conversion. That client adds
 * signed common headers to every request, caches responses on disk and logs through LogPao.
 * unescapeUnicode is a separate helper that turns backslash escapes in a string into the
 * characters they name.
 */
package com.jalnoren.plugin.account.api;

import com.jalnoren.app.App;
import com.jalnoren.plugin.account.store.ApiConfig;
import com.jalnoren.plugin.account.store.ClientHeaderProvider;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.utils.downloadutils.requestheader.CommonHeaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 类描述：Retrofit 客户端
 */
public class RetrofitClient {

    /**
     * Built once by buildOkHttpClient and shared by the Retrofit instance.
     */
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static Request lastRequest;

    private RetrofitClient() {
    }

    /**
     * 获取 Retrofit 实例
     */
    public static Retrofit getRetrofit() {
        // Checked outside and again inside the lock, so concurrent first callers build only one
        // instance and later calls skip locking.
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                if (retrofit == null) {
                    // The base URL is read once; a later change in ApiConfig does not affect the
                    // instance already built.
                    String baseUrl = ApiConfig.INSTANCE.getBaseUrl();
                    // Must run before the builder, which hands okHttpClient to client().
                    buildOkHttpClient();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okHttpClient)
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * 构建 OkHttpClient 客户端
     */
    private static void buildOkHttpClient() {
        // A second call keeps the existing client and its cache.
        if (okHttpClient != null) {
            return;
        }
        File cacheFile = new File(App.get().getCacheDir(), "HttpCache");
        // The cache limit is 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB), kept under the app
        // cache directory.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);
        // 添加请求头
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Falls back to an empty header value if the provider throws, so the request still
                // goes out.
                String clientHeader = "";
                try {
                    clientHeader = ClientHeaderProvider.getClientHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Headers are recomputed for every request, and the sign is taken by getMd5Sign
                // over the same data string that is sent.
                String commonHeaderData = CommonHeaderUtil.getCommonHeader(App.get());
                String commonHeaderSign = CommonHeaderUtil.getMd5Sign(commonHeaderData);
                String signType = "md5";
                Request request = chain.request().newBuilder()
                        .addHeader("CommonHeaderData", commonHeaderData)
                        .addHeader("CommonHeaderSign", commonHeaderSign)
                        .addHeader("CommonHeaderSignType", signType)
                        .addHeader("ClientHeaderInfo", clientHeader)
                        .addHeader("User-Agent", App.get().getPackageName() + "_" + App.get().versionCode + "_AND")
                        .build();
                return chain.proceed(request);
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .cache(cache)
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS);
        // Logging is added to the builder before build() so it becomes part of the client.
        LogPao.addLoggingInterceptor(builder);
        okHttpClient = builder.build();
    }

    /**
     * unicode解码
     *
     * @param s 解码的 unicode
     * @return 解码内容
     */
    public static String unescapeUnicode(String s) {
        // Walks the string once, copying plain characters and rewriting each backslash escape; a
        // null s throws NullPointerException here.
        int i = 0, len = s.length();
        char c;
        StringBuffer buffer = new StringBuffer(len);
        while (i < len) {
            c = s.charAt(i++);
            if (c == '\\') {
                c = s.charAt(i++);
                if (c == 'u') {
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        c = s.charAt(i++);
                        switch (c) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + c - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + c - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + c - 'A';
                                break;
                            default:
                                // Any non-hex character among the four digits stops decoding with
                                // this exception.
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    buffer.append((char) value);
                } else {
                    // t, r, n and f map to their control characters; any other character after the
                    // backslash is kept and the backslash dropped, so two backslashes give one and
                    // \x gives x.
                    if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                    buffer.append(c);
                }
            } else {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

}
