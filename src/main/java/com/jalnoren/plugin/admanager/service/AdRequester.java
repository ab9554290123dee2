/*
 * Requests ad configuration lists from the server and routes each result. A status of "1" passes
 * the parsed list to BBAdSystemPao (encrypted domestic list) or GoogleAdPao (plain Google list).
 * Any other status, a parse failure or a network failure falls back to local configuration through
 * handleLocalData. That method picks the Google or domestic handler by whether the app is the
 * international build. A start event is recorded before every request, and each failure path
 * records an error code in the same analytics event: -994 for status 0, -995 for a parse failure,
 * -996_<status> for an unknown status and -997_<status> for a rejection.
 */
package com.jalnoren.plugin.admanager.service;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.bean.GoogleDataBean;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.bean.RequestGoogleJsonBean;
import com.jalnoren.dl.BaseManager;
import com.jalnoren.plugin.admanager.bean.RequestJsonBean;
import com.jalnoren.plugin.admanager.callback.AdListCallback;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.GoogleAdPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.BBCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @Description: 广告请求中心
 */
public class AdRequester {

    private AdRequester() {
    }

    private static class Holder {
        private static final AdRequester instance = new AdRequester();
    }

    public static AdRequester getInstance() {
        return Holder.instance;
    }

    /**
     * 请求广告列表
     *
     * @param adType   广告类型
     * @param data     AES 加密的请求数据
     * @param token    加密的 token
     * @param tokenKey 加密的 AES 密钥
     * @param callback 请求被拒绝时的回调
     */
    public void requestAdList(final String adType, String data,
                              String token, String tokenKey,
                              final AdListCallback callback) {
        // Recorded before the call is queued, so requests that later fail are still counted as
        // started.
        recordRequestStart();
        //请求广告
        String url = UrlUtil.getUrl4Json();
        Call<String> call = BaseManager.getStringInstance().postADList(url, data, token, tokenKey);
        call.enqueue(new BBCallback<String>() {
            @Override
            protected void onSuccess(Call<String> call, Response<String> response) {
                LogUtil.t(response.body());
                try {
                    //解密字符串
                    String adStr = TokenManager.getInstance().decryptData(response.body());
                    Gson gson = new Gson();
                    RequestJsonBean requestJsonBean = gson.fromJson(adStr, RequestJsonBean.class);
                    // An empty body, or one that decrypts to nothing, parses to null: a parse failure.
                    if (requestJsonBean == null) {
                        throw new JsonSyntaxException("empty ad list");
                    }
                    LogUtil.t(requestJsonBean.toString());
                    switch (requestJsonBean.getStatus()) {
                        case "1":
                            //请求成功
                            handleAdList(requestJsonBean.getData(), adType);
                            break;
                        // Only these three statuses notify the caller's callback, and they still
                        // fall back to local configuration afterwards. For example, status "1008"
                        // records "-997_1008".
                        case "1007":
                        case "1008":
                        case "1009":
                            recordRequestError("-997_" + requestJsonBean.getStatus());
                            callback.onRequestRejected();
                            //处理本地配置
                            handleLocalData(adType);
                            break;
                        case "0":
                            recordRequestError("-994");
                            //获取本地配置
                            handleLocalData(adType);
                            break;
                        // Any status not matched above is recorded with its value appended; for
                        // example, status "2" records "-996_2".
                        default:
                            recordRequestError("-996_" + requestJsonBean.getStatus());
                            //获取本地配置
                            handleLocalData(adType);
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    //解析失败
                    recordRequestError("-995");
                    handleLocalData(adType);
                    e.printStackTrace();
                }

            }


            // On a transport failure the local fallback runs first, and the raw error message is
            // recorded as the error code.
            @Override
            protected void onFail(String errorMsg) {
                //处理本地配置
                handleLocalData(adType);
                LogUtil.e("onFail === " + errorMsg);
                recordRequestError(errorMsg);
            }

        });
    }

    /**
     * 请求Google广告列表
     */
    public void requestGoogleAdList(final String adType) {
        recordRequestStart();
        //请求广告
        String url = UrlUtil.getUrl4Json();
        Call<String> call = BaseManager.getStringInstance().postGoogleADList(url, adType);
        call.enqueue(new BBCallback<String>() {

            @Override
            protected void onSuccess(Call<String> call, Response<String> response) {
                try {
                    LogUtil.e("requestGoogleAdList = " + response.body());
                    RequestGoogleJsonBean bean = new Gson().fromJson(response.body(), RequestGoogleJsonBean.class);
                    // An empty body parses to null: a parse failure.
                    if (bean == null) {
                        throw new JsonSyntaxException("empty ad list");
                    }
                    LogUtil.e("requestGoogleAdList bean.getStatus() = " + bean.getStatus());
                    // Prefixing "" turns the status into a string whatever its type, so a numeric
                    // 1 matches "1" and a null status becomes "null" and lands in the default
                    // branch.
                    switch ("" + bean.getStatus()) {
                        case "1":
                            LogUtil.t("requestGoogleAdList SUCCESS");
                            handleGoogleData(bean.getData(), adType);
                            break;
                        case "0":
                            LogUtil.t("requestGoogleAdList FAIL");
                            //获取本地配置
                            recordRequestError("-994");
                            handleLocalData(adType);
                            break;
                        default:
                            //获取本地配置
                            recordRequestError("-996_" + bean.getStatus());
                            handleLocalData(adType);
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    //解析失败
                    //获取本地配置
                    recordRequestError("-995");
                    handleLocalData(adType);
                    e.printStackTrace();
                }

            }


            @Override
            protected void onFail(String errorMsg) {
                //处理本地配置
                handleLocalData(adType);
                LogUtil.e("onFail === " + errorMsg);
                // Only the text before the first underscore is recorded, so a message "a_b" is
                // reported as "a".
                recordRequestError(errorMsg.substring(0, errorMsg.indexOf("_")));
            }

        });
    }

    /**
     * 处理本地数据
     */
    private void handleLocalData(String adType) {
        // Both request paths share this fallback; the build type, not the request type, decides
        // which handler loads the local data.
        if (ApkUtil.isInternationalApp()) {
            GoogleAdPao.handleLocalData(adType);
        } else {
            BBAdSystemPao.handleLocalData(adType);
        }
    }

    /**
     * 处理返回的广告列表
     *
     * @param jsonDataList 广告列表数据
     */
    private void handleAdList(List<JsonInfoBean> jsonDataList, String adType) {
        // The success event is sent through Umeng here before the hand-off, while the Google path
        // records the same event through Aiolos after its hand-off.
        UmengAnalytics.get().sendEvent("1412D5C906AC3C4A0B8F0C8DE2CB92E8");
        BBAdSystemPao.onHandleData(jsonDataList, adType);
    }

    /**
     * 处理返回的Google广告列表
     *
     * @param jsonDataBean 广告列表数据
     */
    private void handleGoogleData(GoogleDataBean jsonDataBean, String adType) {
        GoogleAdPao.onHandleGoogleData(jsonDataBean, adType);
        //打点请求成功
        AiolosAnalytics.get().recordEvent("1412D5C906AC3C4A0B8F0C8DE2CB92E8");
    }

    /**
     * 请求错误
     */
    private void recordRequestError(String errorCode) {
        // One event ID is used for every failure, with the code as its parameter, so the codes
        // above are what tell failures apart.
        if (ApkUtil.isInternationalApp()) {
            AiolosAnalytics.get().recordEvent("343EA1D44C7481F635EF26419EE3FEB9", errorCode);
        } else {
            UmengAnalytics.get().sendEvent("343EA1D44C7481F635EF26419EE3FEB9", errorCode);
        }
    }

    /**
     * 请求开始
     */
    private void recordRequestStart() {
        if (ApkUtil.isInternationalApp()) {
            AiolosAnalytics.get().recordEvent("638B09EBED74EC990B04258AB7E0DA8F");
        } else {
            UmengAnalytics.get().sendEvent("638B09EBED74EC990B04258AB7E0DA8F");
        }
    }

}
