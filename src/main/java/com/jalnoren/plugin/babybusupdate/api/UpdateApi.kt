package com.jalnoren.plugin.babybusupdate.api

import com.jalnoren.plugin.babybusupdate.bean.UpdateInfoBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 网络请求接口
 */
interface UpdateApi {

    /**
     * 获取更新信息
     */
    @FormUrlEncoded
    @POST
    fun getUpdateInfo(
        @Url url: String,
        @Field("platform") platform: String,
        @Field("app_key") appKey: String,
        @Field("version") version: String,
        @Field("channel") channel: String
    ): Call<UpdateInfoBean>
}
