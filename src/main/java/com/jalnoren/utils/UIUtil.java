/*
 * Static UI helpers built on App's resources and a Handler bound to the main looper.
 * postTaskSafely runs work inline on the main thread or posts it there otherwise, and ToastUtil
 * relies on it. The other helpers convert dp to pixels, detect tablet screens, read the language
 * and ANDROID_ID, set images, and start activities from the current Activity when one exists.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnoren.app.App;

import java.util.Locale;

/**
 * 界面相关工具：主线程任务、尺寸换算、资源、语言
 */
public class UIUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** 在主线程执行：已在主线程则立即执行 */
    public static void postTaskSafely(Runnable task) {
        // Comparing loopers detects the main thread. A task posted from another thread runs later,
        // so callers cannot assume it has run when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        // Always posts, even from the main thread, and runs no sooner than delayMillis.
        HANDLER.postDelayed(task, delayMillis);
    }

    public static int dip2Px(float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 15 dp at
        // density 1.5 is 22.5, plus 0.5 gives 23.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Resources getResources() {
        return App.get().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static boolean isTablet() {
        // Masks out the size bits of screenLayout, so both large and xlarge screens count as
        // tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 系统语言，如 "zh"、"en" */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** 语言编号：中文 1，其他 2 */
    public static int getLanguageInt() {
        // Any language other than "zh" maps to 2.
        return "zh".equals(getLanguage()) ? 1 : 2;
    }

    /** 设备号 */
    public static String getDsn() {
        String id = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is returned as an empty string.
        return id == null ? "" : id;
    }

    public static void drawBackgroundWithId(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void drawWithDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public static void drawWithDrawable(ImageView view, Bitmap bitmap) {
        view.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    /** 启动页在申请权限期间显示的背景 */
    public static void addSplashView(Activity activity) {
        FrameLayout splash = new FrameLayout(activity);
        splash.setBackgroundColor(0xFFFFFFFF);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 从当前 Activity 启动 */
    public static void startActivityForResult(Intent intent) {
        Activity activity = App.get().getCurAct();
        if (activity != null) {
            // Request code 0 is used. Without a current Activity, the intent goes through the
            // application context with NEW_TASK, and no result comes back.
            activity.startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }
}
