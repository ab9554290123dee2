package com.jalnoren.dl;

import com.jalnoren.bean.PubKeyBean;
import com.jalnoren.bean.TokenBean;
import com.jalnoren.utils.downloadutils.ApiManager;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 广告服务接口：get() 以 Gson 解析，getStringInstance() 返回原始字符串
 */
public interface BaseManager {

    /**
     * Use this instance for getPubKey and postToken, whose bodies are parsed into beans.
     */
    static BaseManager get() {
        return ApiManager.get().create(BaseManager.class);
    }

    /**
     * Use this instance for the Call<String> methods, which hand the raw body text to the caller
     * for decrypting or parsing.
     */
    static BaseManager getStringInstance() {
        return ApiManager.getStringInstance().create(BaseManager.class);
    }

    /** 服务器公钥 */
    @GET
    Call<PubKeyBean> getPubKey(@Url String url);

    /**
     * 换取 token
     *
     * @param dsn             AES 加密的设备号
     * @param aesKey          服务器公钥加密的 AES 密钥
     * @param clientPublicKey 客户端公钥
     */
    @FormUrlEncoded
    @POST
    Call<TokenBean> postToken(@Url String url, @Field("dsn") String dsn, @Field("key") String aesKey,
                              @Field("client_pub_key") String clientPublicKey);

    /**
     * 广告列表（加密）
     *
     * @param data  AES 加密的请求数据
     * @param token 加密的 token
     * @param key   加密的 AES 密钥
     */
    @FormUrlEncoded
    @POST
    Call<String> postADList(@Url String url, @Field("data") String data, @Field("token") String token,
                            @Field("key") String key);

    /** 海外版广告列表 */
    @FormUrlEncoded
    @POST
    Call<String> postGoogleADList(@Url String url, @Field("ad_type") String adType);
}
