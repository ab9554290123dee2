/*
 * Retrofit calls: a GET for the option list on a path relative to the client's base URL, and a
 * form-encoded POST to a caller-supplied URL that carries the JSON in the form field data.
 */
package com.jalnoren.plugin.uninstallfeedback.network;

import com.jalnoren.plugin.uninstallfeedback.dl.bean.QuestionBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FeedbackService {

    /** 卸载问卷的题目（支付服务器） */
    @GET("ParentsCenter/getUninstallQList")
    Call<List<QuestionBean>> getUninstallQuestions();

    /** 提交卸载记录，json 为 SubmitFeedbackBean 列表 */
    @FormUrlEncoded
    @POST
    Call<String> submitUninstallFeedback(@Url String url, @Field("data") String json);
}
