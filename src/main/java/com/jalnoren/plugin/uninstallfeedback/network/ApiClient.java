/*
 * Builds lazily shared Retrofit instances on one OkHttpClient that adds common signed headers to
 * every request. getPayRetrofit and getAppRetrofit each create their instance once, under a lock
 * on ApiClient.class, and call initHttpClient. initHttpClient returns early once the client
 * exists, so both instances share one client, cache and interceptor. getPayBaseUrl chooses the
 * beta or release server from App's debug flag, and callers also use it to build full request
 * URLs.
 */
package com.jalnoren.plugin.uninstallfeedback.network;

import com.jalnoren.app.App;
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
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static OkHttpClient httpClient;
    private static Retrofit payRetrofit;
    private static Retrofit appRetrofit;

    private ApiClient(){}

    public static String getPayBaseUrl(){
        String PAY_SERVER_V2_BETA = "http://beta.pay.appvendor.example/V2/";
        String PAY_SERVER_V2_RELEASE = "http://pay.appvendor.example/V2/";
        return App.get().debug ? PAY_SERVER_V2_BETA : PAY_SERVER_V2_RELEASE;
    }

    public static Retrofit getPayRetrofit(){
        // Double-checked creation: the unlocked test skips locking once the instance exists, and
        // the locked test stops two threads from each building one.
        if (payRetrofit==null){
            synchronized (ApiClient.class){
                if (payRetrofit == null){
                    String baseUrl = getPayBaseUrl();
                    initHttpClient();
                    // This instance converts bodies with Gson and can return RxJava types. The app
                    // instance below uses the scalars converter, so its calls deal in plain
                    // strings.
                    payRetrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(httpClient)
                            .build();
                }
            }
        }
        return payRetrofit;
    }

    public static Retrofit getAppRetrofit(){
        if (appRetrofit == null){
            synchronized (ApiClient.class){
                if (appRetrofit == null){
                    if (httpClient==null) {
                        initHttpClient();
                    }
                    appRetrofit = new Retrofit.Builder()
                            .baseUrl("http://appmanage.appvendor.example")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .client(httpClient)
                            .build();
                }
            }
        }
        return appRetrofit;
    }

    private static void initHttpClient(){
        if (httpClient!=null) return;

        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache, kept in the "HttpCache" folder of
        // the app's cache directory.
        long cacheSize = 100 * 1024 * 1024;
        Cache cache = new Cache(new File(App.get().getCacheDir(), "HttpCache"), cacheSize);

        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The header data and its MD5 sign are computed again for each request, so
                        // they reflect the app's state at send time.
                        String headerData = CommonHeaderUtil.getCommonHeader(App.get());
                        String headerSign = CommonHeaderUtil.getMd5Sign(headerData);
                        // The User-Agent takes the form "<package>_<versionCode>_AND".
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("CommonHeaderData", headerData)
                                .addHeader("CommonHeaderSign", headerSign)
                                .addHeader("CommonHeaderSignType", "md5") // 签名方式
                                .addHeader("User-Agent", App.get().getPackageName() + "_" + App.get().versionCode + "_AND")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .cache(cache)
                .retryOnConnectionFailure(true) // 失败重试
                .connectTimeout(5, TimeUnit.SECONDS) // 连接超时
                .build();
    }

}
