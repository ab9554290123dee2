/*
 * Uninstall questionnaire. onCreate turns each stored question into a CheckBox tagged with its id,
 * and submit() builds a SubmitFeedbackBean from the checked ids, the package name, the time and
 * the phone. When the network is active it uploads the new answer together with every stored
 * pending one, clears the store on success and saves only the new one on failure; offline it just
 * stores the new one. The activity finishes straight away without waiting for the upload.
 */
package com.jalnoren.plugin.uninstallfeedback.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.plugin.uninstallfeedback.R;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.QuestionBean;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.SubmitFeedbackBean;
import com.jalnoren.plugin.uninstallfeedback.helper.FeedbackStorage;
import com.jalnoren.plugin.uninstallfeedback.network.ApiClient;
import com.jalnoren.plugin.uninstallfeedback.network.FeedbackApi;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.utils.NetUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 卸载问卷：已存的题目作为选项，提交时连同未提交的记录一起上传，失败或无网络时存起来
 */
public class UninstallFeedbackActivity extends Activity {

    private LinearLayout questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall_feedback_activity);
        questions = findViewById(R.id.uninstall_feedback_questions);
        for (QuestionBean question : FeedbackStorage.loadFeedbackQuestions(this)) {
            CheckBox box = new CheckBox(this);
            box.setText(question.getContent());
            // The tag holds the question id that submit() reads back.
            box.setTag(question.getId());
            questions.addView(box);
        }
        findViewById(R.id.uninstall_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < questions.getChildCount(); i++) {
            CheckBox box = (CheckBox) questions.getChildAt(i);
            if (box.isChecked()) {
                answers.add(String.valueOf(box.getTag()));
            }
        }
        final SubmitFeedbackBean bean = new SubmitFeedbackBean();
        bean.setPackageName(getIntent().getStringExtra("packageName"));
        // Uninstall time in whole seconds, stored as text.
        bean.setUninstallTime("" + (System.currentTimeMillis() / 1000));
        bean.setPhone(ParentCenterPao.getUserPhone());
        // Checked ids 3 and 7 join into the answer "3,7".
        bean.setAnswer(TextUtils.join(",", answers));
        if (NetUtil.isNetActive()) {
            List<SubmitFeedbackBean> list = new ArrayList<>();
            list.add(bean);
            // The new answer goes first, followed by every stored answer still pending.
            list.addAll(FeedbackStorage.loadSubmitFeedbacks(this));
            String url = ApiClient.getPayBaseUrl() + "ParentsCenter/subUninstallQList";
            // The callbacks use App.get() because the activity has already finished by the time
            // they run.
            FeedbackApi.getAppService().submitUninstallFeedback(url, new Gson().toJson(list)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // Success clears every stored answer, including the ones just sent.
                        FeedbackStorage.clearSubmitFeedbacks(App.get());
                    } else {
                        // On failure only the new answer is saved; the earlier pending ones stay
                        // stored because nothing removed them.
                        FeedbackStorage.saveSubmitFeedback(App.get(), bean);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    FeedbackStorage.saveSubmitFeedback(App.get(), bean);
                }
            });
        } else {
            FeedbackStorage.saveSubmitFeedback(this, bean);
        }
        finish();
    }
}
