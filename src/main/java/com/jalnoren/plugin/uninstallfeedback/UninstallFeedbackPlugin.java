/*
 * Fetches the uninstall questions asynchronously when the plugin is created and stores any
 * non-null body through FeedbackStorage. A null body leaves the stored questions as they were, and
 * a failure is only logged.
 */
package com.jalnoren.plugin.uninstallfeedback;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.QuestionBean;
import com.jalnoren.plugin.uninstallfeedback.helper.FeedbackStorage;
import com.jalnoren.plugin.uninstallfeedback.network.FeedbackApi;
import com.jalnoren.utils.LogUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 卸载反馈插件：启动时取问卷题目存起来，供卸载反馈页使用
 */
public class UninstallFeedbackPlugin extends BasePlugin {

    @Override
    public void onCreate() {
        FeedbackApi.getPayService().getUninstallQuestions().enqueue(new Callback<List<QuestionBean>>() {
            @Override
            public void onResponse(Call<List<QuestionBean>> call, Response<List<QuestionBean>> response) {
                if (response.body() != null) {
                    // Uses App.get() as the context, so storing does not depend on any activity.
                    FeedbackStorage.saveFeedbackQuestions(App.get(), response.body());
                }
            }

            @Override
            public void onFailure(Call<List<QuestionBean>> call, Throwable t) {
                // There is no retry; the questions stay as last saved until the next start.
                LogUtil.e(t);
            }
        });
    }
}
