/*
 * Fetches the third-party ad configuration with a Retrofit form POST and fans the result out. Each
 * switch entry is written to SpUtil under its own key, and the banner list is saved as JSON. The
 * callback then receives the startup list and then the banner list. loadLocalConfig reads the
 * saved JSON back and lets BannerAdManager pick one item, so it only has data after an earlier
 * successful load.
 */
package com.jalnoren.plugin.admanager.service;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.callback.AdConfigCallback;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.ApiManager;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 第三方广告配置（开屏、Banner）与广告开关：请求 api.php/v4/get_ad_config，开关存入 SpUtil，
 * Banner 配置存为下次启动的本地配置
 */
public class AdConfigLoader {

    /**
     * SpUtil key for the banner list as JSON; loadAdConfig writes it and loadLocalConfig reads it.
     */
    private static final String LOCAL_BANNER_CONFIG = "SDK_BANNER_CONFIG";
    private static final AdConfigLoader INSTANCE = new AdConfigLoader();

    interface ConfigApi {
        @FormUrlEncoded
        @POST
        Call<ConfigBean> getAdConfig(@Url String url, @Field("package") String packageName, @Field("channel") String channel);
    }

    /**
     * Response shape parsed from the reply; only status "1" with non-null data counts as success.
     */
    static class ConfigBean {
        String status;
        DataBean data;
    }

    static class DataBean {
        List<AdConfigItemBean> startup;
        List<AdConfigItemBean> banner;
        /**
         * Each entry becomes its own SpUtil key. One example is banner_close_state, which
         * CloseButtonConfig reads.
         */
        Map<String, String> switches;
    }

    public static AdConfigLoader getInstance() {
        return INSTANCE;
    }

    /** 上次保存的 Banner 配置中可用的一项，没有为 null */
    public static AdConfigItemBean loadLocalConfig() {
        // With nothing saved yet this returns null before Gson parses anything.
        String json = SpUtil.getString(LOCAL_BANNER_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<AdConfigItemBean> list = new Gson().fromJson(json, new TypeToken<List<AdConfigItemBean>>() {
        }.getType());
        return BannerAdManager.getInstance().selectBannerAd(list);
    }

    public void loadAdConfig(final AdConfigCallback callback) {
        ApiManager.get().create(ConfigApi.class)
                .getAdConfig(UrlUtil.getURL4JalnorenManager() + "api.php/v4/get_ad_config", App.get().packName, App.get().channel)
                .enqueue(new BBCallback<ConfigBean>() {
                    @Override
                    protected void onSuccess(Call<ConfigBean> call, Response<ConfigBean> response) {
                        ConfigBean bean = response.body();
                        // A status other than "1", or missing data, is reported with text such as
                        // "status_0". In that case no switches or lists are stored.
                        if (!"1".equals(bean.status) || bean.data == null) {
                            callback.onBannerFail("status_" + bean.status);
                            return;
                        }
                        // Switches are stored before the callbacks run, so any code run from the
                        // callbacks already reads the new values.
                        if (bean.data.switches != null) {
                            for (Map.Entry<String, String> entry : bean.data.switches.entrySet()) {
                                SpUtil.putString(entry.getKey(), entry.getValue());
                            }
                        }
                        // Every successful response replaces the saved banner list; a null list is
                        // stored as the JSON text null.
                        SpUtil.putString(LOCAL_BANNER_CONFIG, new Gson().toJson(bean.data.banner));
                        // On this path startup is delivered before banner, and onBannerFail is not
                        // called.
                        callback.onStartupSuccess(bean.data.startup);
                        callback.onBannerSuccess(bean.data.banner);
                    }

                    @Override
                    protected void onFail(String msg) {
                        // Request failures also go to onBannerFail, so callers see one failure
                        // path for both a bad status and a failed request.
                        callback.onBannerFail(msg);
                    }
                });
    }
}
