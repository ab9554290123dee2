/*
 * Lazily builds two Retrofit clients with the same setup. Both use the base URL from UrlUtil, an
 * OkHttp client with a 10 s connect and 20 s read timeout, the RxJava call adapter, and callbacks
 * posted to the main thread. They differ only in converters. Both getters are synchronized, so
 * each instance is built once.
 */
package com.jalnoren.utils.downloadutils;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.utils.UrlUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit 实例：get() 以 Gson 解析，getStringInstance() 先按字符串解析；回调在主线程
 */
public class ApiManager {

    private static Retrofit instance;
    private static Retrofit stringInstance;

    public static synchronized Retrofit get() {
        if (instance == null) {
            instance = builder().addConverterFactory(GsonConverterFactory.create()).build();
        }
        return instance;
    }

    public static synchronized Retrofit getStringInstance() {
        if (stringInstance == null) {
            // Order matters because Retrofit asks converter factories in the order added. String
            // bodies are taken by the scalars converter, and other types fall through to Gson.
            stringInstance = builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return stringInstance;
    }

    private static Retrofit.Builder builder() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(UrlUtil.getURL4JalnorenManager())
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }
}
