/*
 * When another package is reported uninstalled, decides whether this app should show the uninstall
 * survey or only record the uninstall. The removed package must be known, and this app must rank
 * highest among installed apps that answer the survey action, so one app per device reacts. The
 * last show time comes from KeyChainUtil with storage permission, otherwise from Once. On the same
 * day, the record and any queued ones are uploaded through FeedbackApi, with FeedbackStorage's
 * queue as fallback. On a new day, the survey opens if cached questions exist, and the time is
 * stamped.
 */
package com.jalnoren.plugin.uninstallfeedback.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.plugin.uninstallfeedback.R;
import com.jalnoren.plugin.uninstallfeedback.activity.UninstallFeedbackActivity;
import com.jalnoren.plugin.uninstallfeedback.activity.UninstallFeedbackLandscapeActivity;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.QuestionBean;
import com.jalnoren.plugin.uninstallfeedback.dl.bean.SubmitFeedbackBean;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.permissionsutils.PermissionUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jonathanfinerty.once.Once;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.jalnoren.plugin.uninstallfeedback.network.ApiClient;
import com.jalnoren.plugin.uninstallfeedback.network.FeedbackApi;

public class UninstallFeedbackManager {

    private static final String packagePrefix					= "com.ralbetec.jalnoren.";
    private static final String UNINSTALL_FEEDBACK_ACTIVITY     = "com.jalnoren.plugin.uninstallfeedback.activity";
    private static final String SHOW_WINDOW_CONTROL_KEY			= "uninstall_feedback_show_window_control";

    /**
     * 判断当前产品是否是优先级最高的产品
     * @param context
     * @param uninstallPackageName 被卸载产品的包名
     * @return
     */
    @SuppressLint("WrongConstant")
    private static boolean isFirstInstalledProduct(Context context, String uninstallPackageName){
        // 将所有产品包名放入 Map 中
        Map<String, Integer> map = new HashMap<>();
        // A product's rank is its index in this array, and a lower index means higher priority.
        // For example, in [A, B, C] A has rank 0 and C has rank 2.
        String[] packages = context.getResources().getStringArray(R.array.jalnoren_product_packagename_array);
        for (int i=0; i<packages.length; i++) {
            map.put(packages[i], i);
        }

        // 被卸载产品不支持弹出窗口（卸载不在预定义产品单中）
        if (TextUtils.isEmpty(uninstallPackageName)){
            return false;
        }
        Integer uninstallPackageIndex = map.get(uninstallPackageName);
        // A package missing from the array still qualifies when it starts with packagePrefix. Only
        // names that are both unlisted and outside the prefix are rejected.
        if (uninstallPackageIndex==null && !uninstallPackageName.startsWith(packagePrefix)){
            return false;
        }
        // 当前产品的优先级
        Integer currentIndex = map.get(context.getPackageName());
        // This app must itself be in the array, otherwise it never shows the survey.
        if (currentIndex==null){
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(UNINSTALL_FEEDBACK_ACTIVITY);
        // 判断在设备上安装了含有该 Activity 的最高优先级的应用
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 1);
        if (resolveInfos!=null && resolveInfos.size()>0){
            // 设备上已安装产品的优先级
            int[] pImportance = new int[resolveInfos.size()];
            for (int i=0; i<resolveInfos.size(); i++){
                Integer importance = null;
                ActivityInfo activityInfo = resolveInfos.get(i).activityInfo;
                if (activityInfo!=null && !TextUtils.isEmpty(activityInfo.packageName)){
                    importance = map.get(activityInfo.packageName);
                }
                if (importance == null){
                    // 不在预定义产品单中的应用优先级最低
                    importance = 9999;
                }
                pImportance[i] = importance;
            }
            // 将优先级从小到大进行排序（预定义产品单中从前到后，优先级依次从高变低）
            Arrays.sort(pImportance);
            // 如果当前产品不是已安装产品中优先级最高的，则不显示卸载反馈
            if (currentIndex!=pImportance[0]){
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * 显示卸载反馈弹窗
     * @param context
     * @param packageName 被卸载产品的包名
     */
    public static void showUninstallFeedback(Context context, String packageName){
        if (TextUtils.isEmpty(packageName)) return;
        // 当前产品优先级最高才显示卸载反馈
        if (!isFirstInstalledProduct(context, packageName)) return;

        long lastTime = System.currentTimeMillis();
        // 有存储权限时用 KeyChain 记录显示时间，否则用 Once
        if (PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // The default "0" parses to 0, an old day, so the survey can show. An unparsable value
            // leaves lastTime at the current time, so it counts as shown today.
            String value = KeyChainUtil.get().getKeyChain(SHOW_WINDOW_CONTROL_KEY, "0");
            try{
                lastTime = Long.parseLong(value);
            } catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Date date = Once.lastDone(SHOW_WINDOW_CONTROL_KEY);
            if (date!=null) {
                lastTime = date.getTime();
            }else{
                lastTime = 0;
            }
        }

        // 当前时间的天数
        long currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        long lastDay = lastTime / (1000 * 60 * 60 * 24);
        if (currentDay == lastDay){
            // 当天已显示过弹窗，只提交卸载记录
            SubmitFeedbackBean feedbackBean = new SubmitFeedbackBean();
            feedbackBean.setPackageName(packageName);
            feedbackBean.setUninstallTime("" + (System.currentTimeMillis() / 1000));
            feedbackBean.setPhone(ParentCenterPao.getUserPhone());
            if (NetUtil.isNetActive()){
                List<SubmitFeedbackBean> list = new ArrayList<>();
                list.add(feedbackBean);
                // Queued records are sent together with the new one, which is why a successful
                // response clears the whole queue.
                list.addAll(FeedbackStorage.loadSubmitFeedbacks(context));
                String json = new Gson().toJson(list);
                final String url = ApiClient.getPayBaseUrl() + "ParentsCenter/subUninstallQList";

                FeedbackApi.getAppService().submitUninstallFeedback(url, json).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            FeedbackStorage.clearSubmitFeedbacks(App.get());
                        } else {
                            // Only the new record is re-queued. Earlier queued records were never
                            // removed from the file, so saveSubmitFeedback just adds it in front
                            // of them.
                            FeedbackStorage.saveSubmitFeedback(context, feedbackBean);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        FeedbackStorage.saveSubmitFeedback(context, feedbackBean);
                    }
                });
            }else{
                FeedbackStorage.saveSubmitFeedback(context, feedbackBean);
            }
            return;
        }

        List<QuestionBean> oldList = FeedbackStorage.loadFeedbackQuestions(context);
        // Without cached questions nothing is shown and the time is not stamped, so a later call
        // on the same day can still try again.
        if (oldList==null || oldList.size()==0) return;

        Intent intent = new Intent();
        intent.putExtra("packageName", packageName);
        if (UIUtil.isTablet()) {
            intent.setClass(context, UninstallFeedbackLandscapeActivity.class);
        }else {
            intent.setClass(context, UninstallFeedbackActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 以新任务栈的方式打开
        // The activity is launched through a PendingIntent. If send throws, the same intent, with
        // its extras and flags, is started directly.
        PendingIntent p = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            p.send();
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(intent);
        }

        // 有存储权限时用 KeyChain 记录显示时间，否则用 Once
        if (PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            KeyChainUtil.get().setKeyChain(SHOW_WINDOW_CONTROL_KEY, "" + System.currentTimeMillis());
        }else{
            Once.markDone(SHOW_WINDOW_CONTROL_KEY);
        }
    }
}
