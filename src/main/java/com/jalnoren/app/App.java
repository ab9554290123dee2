/*
 * Application subclass that sets itself up in onCreate, in order: paths, manifest meta-data,
 * screen and game configs, the Once library, the Aiolos SDK, then plugins. Meta-data is read first
 * because dealInfo and the Aiolos init both use METADATA, channel and isScreenVertical. The
 * lifecycle callbacks keep curActivity on the last Activity created or resumed and forward each
 * start and stop to Aiolos. exit hands control to Aiolos and kills the process in its callback.
 */
package com.jalnoren.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.utils.LogUtil;

import java.io.File;

import jonathanfinerty.once.Once;

/**
 * 应用入口：读取 manifest 中的配置（meta-data），计算屏幕与游戏区域，记录当前 Activity
 */
public class App extends Application {

    /**
     * Set in onCreate; App.get returns null before that.
     */
    private static App instance;
    private static GameConf gameConf;
    private static PhoneConf phoneConf;
    /** 外部存储是否可写 */
    public static boolean writeSDCard;

    /** manifest 中 application 的 meta-data */
    public Bundle METADATA = new Bundle();
    public String channel = "";
    public String packName = "";
    /** 第三方开屏广告的默认开关（"0" 关闭） */
    public String mDefaultStartupState = "1";
    /** 最近一次发起卸载的应用包名 */
    public String uninstallApk = "";
    public int versionCode;
    /** 已 start 的 Activity 数 */
    public int curShowActNum;
    /** 测试设备等级，大于 0 时输出调试日志 */
    public int testEquipmentLevel;
    public boolean debug;
    public boolean isFromWonderland;
    public boolean isScreenVertical;
    public boolean u3d;
    public Activity curActivity;
    public Activity mainActivity;

    public static App get() {
        return instance;
    }

    public static GameConf getGameConf() {
        return gameConf;
    }

    public static PhoneConf getPhoneConf() {
        return phoneConf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code called below, which may reach App.get, sees this instance.
        instance = this;
        C.Path.init(this);
        // Must come before dealInfo, which uses isScreenVertical and the FULL_SCREEN and
        // CLOSE_ROTATE entries.
        readMetadata();
        dealInfo();
        Once.initialise(this);
        // Bundle.getString gives null when UMENG_APPKEY is missing.
        Aiolos.getInstance().init(this, METADATA.getString("UMENG_APPKEY"), channel);
        PluginManager.init();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                curActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Each start is paired with the stop in onActivityStopped, so Aiolos gets one
                // start and one stop per Activity that becomes visible.
                Aiolos.getInstance().onStart();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                curActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Aiolos.getInstance().onStop();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed Activity is still the current one, so a newer
                // current Activity is kept.
                if (curActivity == activity) {
                    curActivity = null;
                }
            }
        });
    }

    private void readMetadata() {
        packName = getPackageName();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packName, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // With no meta-data in the manifest, the empty Bundle is kept and the lookups
                // below return their defaults.
                METADATA = info.metaData;
            }
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure versionCode stays 0, and METADATA may still be the empty bundle.
            LogUtil.e(e);
        }
        // String.valueOf turns a missing channel into the text "null" and a numeric one into its
        // digits.
        channel = String.valueOf(METADATA.get("UMENG_CHANNEL"));
        // Both debug and testEquipmentLevel come only from the manifest and default to off.
        debug = METADATA.getBoolean("DEBUG", false);
        isScreenVertical = METADATA.getBoolean("SCREEN_VERTICAL", false);
        u3d = METADATA.getBoolean("U3D", false);
        testEquipmentLevel = METADATA.getInt("TEST_EQUIPMENT_LEVEL", 0);
        // A missing DEFAULT_STARTUP_STATE keeps "1".
        mDefaultStartupState = METADATA.getString("DEFAULT_STARTUP_STATE", "1");
    }

    /**
     * 刷新存储状态与屏幕、游戏区域配置
     */
    public void dealInfo() {
        // True only if external storage is mounted and this process holds the write permission.
        writeSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Width and height follow the configured orientation, not the current one: a 1080*2340
        // screen gives w 2340 and h 1080 when landscape is configured.
        int w = isScreenVertical ? shortSide : longSide;
        int h = isScreenVertical ? longSide : shortSide;
        phoneConf = new PhoneConf(w, h);
        // Short side over long side when vertical, long over short otherwise, taken from the
        // PhoneConf units rather than the real screen.
        float ratio = isScreenVertical ? PhoneConf.SHORT_SIDE_UNIT / PhoneConf.LONG_SIDE_UNIT : PhoneConf.LONG_SIDE_UNIT / PhoneConf.SHORT_SIDE_UNIT;
        // FULL_SCREEN defaults to false and CLOSE_ROTATE to true when absent.
        gameConf = new GameConf(METADATA.getBoolean("FULL_SCREEN", false), METADATA.getBoolean("CLOSE_ROTATE", true), w, h, ratio);
    }

    /**
     * 清理下载中断留下的临时文件
     */
    public void removeRubbish() {
        File[] files = new File(C.Path.SELF_PATH).listFiles();
        // listFiles gives null when the path is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".tmp")) {
                // The delete result is ignored, so a file that cannot be deleted stays.
                file.delete();
            }
        }
    }

    public Activity getCurAct() {
        // Falls back to mainActivity when no Activity is current; both may be null.
        return curActivity != null ? curActivity : mainActivity;
    }

    /**
     * 退出应用（统计数据上报后）
     */
    public void exit() {
        // Finishing and killing happen inside the callback, so they wait until Aiolos reports that
        // its exit handling is done.
        Aiolos.getInstance().onExit(() -> {
            if (mainActivity != null) {
                mainActivity.finish();
            }
            // Runs even when mainActivity is null, so the process always ends here.
            Process.killProcess(Process.myPid());
        });
    }
}
