/*
 * Persists uninstall-survey data as JSON in two files under an "uninstall" folder: the cached
 * question list and a queue of feedback records that could not be sent. Every public method gets
 * its file from getFeedbackFile. That method chooses external storage or the app's private files
 * directory from App.writeSDCard, so readers and writers find the same file only while that flag
 * stays unchanged. Writes replace the whole file with Gson output, and reads join the file's lines
 * and parse them. An empty file stands for an empty list. saveSubmitFeedback reads the current
 * queue through loadSubmitFeedbacks before rewriting it.
 */
package com.jalnoren.plugin.uninstallfeedback.helper;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.QuestionBean;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.SubmitFeedbackBean;
import com.jalnoren.utils.SDCardUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FeedbackStorage {

    private static final String FEEDBACK_FILE = "feedback";
    private static final String SUBMIT_FEEDBACK_FILE = "submitfeedback";

    /**
     * 获取卸载反馈的缓存文件
     * @param filename
     * @return
     */
    private static File getFeedbackFile(Context context, String filename){
        // Both branches build "<root>/.../uninstall/<filename>" and create any missing parent
        // directories, so a later FileWriter can create the file. The file itself is not created
        // here.
        if (App.writeSDCard){
            String sdcardPath = SDCardUtil.getSDPATH()+ "com.ralbetec.jalnoren/uninstall/" + filename;
            File file = new File(sdcardPath);
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            return file;
        }else{
            String sdcardPath = context.getFilesDir().getPath()+"/uninstall/" + filename;
            File file = new File(sdcardPath);
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            return file;
        }
    }

    /**
     * 保存调查问卷的题目
     * @param questions
     */
    public static void saveFeedbackQuestions(Context context, List<QuestionBean> questions){
        File file = getFeedbackFile(context, FEEDBACK_FILE);
        // A null or empty list truncates the file to empty text rather than writing "[]".
        // loadFeedbackQuestions then skips parsing and returns an empty list.
        if (questions!=null && questions.size()!=0){
            String json = new Gson().toJson(questions);

            try (FileWriter writer = new FileWriter(file)) {
                writer.write(json);
                writer.flush();
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("");
                writer.flush();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * 加载调查问卷题目
     * @return
     */
    public static List<QuestionBean> loadFeedbackQuestions(Context context){
        List<QuestionBean> questionList = new ArrayList<>();

        File feedbackFile = getFeedbackFile(context, FEEDBACK_FILE);

        String feedbackJson = "";
        // A missing file makes FileReader throw. The exception is only printed, feedbackJson stays
        // empty, and the method returns an empty list instead of failing.
        try{
            FileReader fileReader = new FileReader(feedbackFile);
            BufferedReader reader = new BufferedReader(fileReader);
            while (true){
                String line = reader.readLine();
                if (line==null) break;
                // Lines are joined without separators, which keeps the JSON valid because Gson's
                // default output has no line breaks.
                feedbackJson = feedbackJson + line;
            }
            reader.close();
            fileReader.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(feedbackJson)){
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // QuestionBean objects rather than maps.
            questionList = new Gson().fromJson(feedbackJson, new TypeToken<List<QuestionBean>>(){}.getType());
        }

        return questionList;
    }

    /**
     * 保存未能提交的反馈内容到硬盘中
     * @param bean
     */
    public static void saveSubmitFeedback(Context context, SubmitFeedbackBean bean){
        if (bean == null){
            return;
        }

        File file = getFeedbackFile(context, SUBMIT_FEEDBACK_FILE);

        // 把最后的结果放到第一个位置
        List<SubmitFeedbackBean> list = new ArrayList<>();
        // The newest record goes first. For example, queue [B, A] plus new record C is rewritten
        // as [C, B, A], and nothing caps the length.
        list.add(bean);
        list.addAll(loadSubmitFeedbacks(context));

        String json = new Gson().toJson(list);

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
            writer.flush();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 从硬盘中获取结果
     * @return
     */
    public static List<SubmitFeedbackBean> loadSubmitFeedbacks(Context context){
        List<SubmitFeedbackBean> submitList = new ArrayList<>();

        File submitFile = getFeedbackFile(context, SUBMIT_FEEDBACK_FILE);
        // Unlike loadFeedbackQuestions, a missing queue file returns an empty list early, before
        // any reader is opened.
        if (!submitFile.exists()) return submitList;

        String submitJson = "";
        try{
            FileReader fileReader = new FileReader(submitFile);
            BufferedReader reader = new BufferedReader(fileReader);
            while (true){
                String line = reader.readLine();
                if (line==null) break;
                submitJson = submitJson + line;
            }
            reader.close();
            fileReader.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(submitJson)){
            submitList = new Gson().fromJson(submitJson, new TypeToken<List<SubmitFeedbackBean>>(){}.getType());
        }

        return submitList;
    }

    /**
     * 清空提交的反馈记录
     */
    public static void clearSubmitFeedbacks(Context context){
        File file = getFeedbackFile(context, SUBMIT_FEEDBACK_FILE);

        // The file is truncated rather than deleted, and loadSubmitFeedbacks reads the empty file
        // as an empty queue.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("");
            writer.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
