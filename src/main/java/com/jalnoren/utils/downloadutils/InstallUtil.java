/*
 * Opens the system installer for a downloaded APK and tracks one pending install through two
 * shared fields. install() stores the package name and source info, then launches the installer.
 * The ACTION_PACKAGE_ADDED receiver that init() registers logs success and clears the fields when
 * that package arrives. analytics4InstallCancel() sends an INSTALL_CANCEL event if the package is
 * still missing, then clears the fields. init() must run before install() for success to be
 * logged, and destory() unregisters the receiver.
 */
package com.jalnoren.utils.downloadutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.jalnoren.app.App;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;

import java.io.File;

/**
 * 安装应用：打开系统安装界面（请求码 8420），并记录安装成功或取消
 */
public class InstallUtil {

    /**
     * Request code for startActivityForResult, so an activity's onActivityResult can tell the
     * installer's result apart from its other results.
     */
    public static final int REQUEST_INSTALL = 8420;

    /**
     * Eagerly created singleton, so every caller shares the fields below. A second install()
     * before the first finishes overwrites the pending package.
     */
    private static final InstallUtil INSTANCE = new InstallUtil();

    /** 正在安装的包名与来源信息 */
    private String installingPackage;
    private String installingInfo;
    /**
     * Non-null exactly while registered; init() and destory() use it as the registration flag.
     */
    private BroadcastReceiver receiver;

    public static InstallUtil get() {
        return INSTANCE;
    }

    /** 监听应用安装完成 */
    public void init() {
        // Without this guard a second init() would register another receiver, and each install
        // would be logged twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's data is a package: URI, whose scheme-specific part is the bare
                // package name, e.g. package:x.y gives x.y.
                String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                // Only the pending package is logged. Clearing the fields afterwards makes a later
                // analytics4InstallCancel() send no cancel event.
                if (packageName != null && packageName.equals(installingPackage)) {
                    LogUtil.t("install success:" + packageName + " " + installingInfo);
                    installingPackage = null;
                    installingInfo = null;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries data, so the filter needs the package scheme or the
        // broadcast would not match.
        filter.addDataScheme("package");
        // Registered on the application context so that it keeps receiving across activity
        // changes.
        App.get().registerReceiver(receiver, filter);
    }

    public void destory() {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is swallowed here.
                App.get().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 已被注销（如应用重建）
            }
            receiver = null;
        }
    }

    /**
     * 打开安装界面
     *
     * @param info 来源信息，如 "103|" + 包名
     */
    public void install(String packageName, String apkPath, String info) {
        // Set before launching, so the added-package broadcast finds them however quickly the
        // install completes.
        installingPackage = packageName;
        installingInfo = info;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.get(), App.get().getPackageName() + ".fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(apkPath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // With a current activity, the installer's result comes back to it under REQUEST_INSTALL.
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, and no result is
        // returned.
        Activity activity = App.get().getCurAct();
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_INSTALL);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }

    /** 安装界面返回时仍未安装，记为取消安装 */
    public void analytics4InstallCancel() {
        // A package that was installed anyway sends nothing. The fields are cleared in every case,
        // so a repeated call sends nothing either.
        if (installingPackage != null && !ApkUtil.isInstalled(installingPackage)) {
            UmengAnalytics.get().sendEvent("INSTALL_CANCEL", installingInfo);
        }
        installingPackage = null;
        installingInfo = null;
    }
}
