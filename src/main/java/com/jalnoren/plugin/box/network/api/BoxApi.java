/*
 * Retrofit interface for the box calls. Each call takes a full URL through @Url plus query
 * parameters. getInstance builds a new proxy from ApiManager on every call.
 */
package com.jalnoren.plugin.box.network.api;

import com.jalnoren.plugin.box.bean.IconLibBean;
import com.jalnoren.plugin.box.bean.NewAppListBean;
import com.jalnoren.utils.downloadutils.ApiManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 宝箱接口：应用图标库与新品列表
 */
public interface BoxApi {

    static BoxApi getInstance() {
        return ApiManager.get().create(BoxApi.class);
    }

    /** icon库 */
    @GET
    Call<IconLibBean> getIconLib(@Url String url, @Query("language") String language);

    /** 新品列表 */
    @GET
    Call<NewAppListBean> getNewApps(@Url String url, @Query("platform") String platform,
                                    @Query("language") String language, @Query("channel") String channel);
}
