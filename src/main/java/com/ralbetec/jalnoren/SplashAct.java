/*
 * Starts the app. After sending a launch analytics event, it either closes itself when a main
 * activity already exists, or shows a splash view and asks for manifest permissions not yet
 * granted before opening Main. startMainActivity() runs at once for international builds, below
 * Marshmallow, or when nothing is missing. Otherwise it runs when result 7004 comes back, whether
 * or not the permissions were granted.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.managers.PermissionsService;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.ExtendPermissonUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.permissionsutils.RequestPermissionResultManager;

import java.util.List;

/**
 * 启动页：申请缺失权限后进入主界面
 */
public class SplashAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengAnalytics.get().init();

        // The same event ID and network description go to both analytics services.
        UmengAnalytics.get().sendEvent("16A67553E89D6A3A8E893958E6A581F2", NetUtil.getNetString());
        AiolosAnalytics.get().recordEvent("16A67553E89D6A3A8E893958E6A581F2", NetUtil.getNetString());

        //考虑是否销毁Activity
        if (App.get().mainActivity != null) {
            // Returning here skips the permission flow, so no second Main is started.
            finish();
            return;
        }

        //是否支持动态权限申请
        if (!ApkUtil.isInternationalApp() && ExtendPermissonUtil.isOverMarshmallow()) {
            PermissionsService.get().init();
            UIUtil.addSplashView(this);
            // 请求权限
            requestMissingPermissions();
        } else {
            startMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RequestPermissionResultManager.get().onRequestPermissionsResult(permissions);
        PluginManager.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by requestMissingPermissions() moves on to Main; other codes are
        // just forwarded.
        if (requestCode == 7004) {
            startMainActivity();
        }
    }

    /**
     * 请求缺失权限
     */
    private void requestMissingPermissions() {
        // Starts Main straight away when the manifest declares no permissions or all are already
        // granted; otherwise only the missing ones are requested under code 7004.
        List<String> permissions = ExtendPermissonUtil.getManifestPermissions(this);
        if (permissions == null || permissions.isEmpty()) {
            startMainActivity();
            return;
        }
        List<String> failPermissions = ExtendPermissonUtil.getFailPermissions(this, permissions);
        if (failPermissions == null || failPermissions.isEmpty()) {
            startMainActivity();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestPermissions exists only from API 23, hence the version check.
            requestPermissions(failPermissions.toArray(new String[failPermissions.size()]), 7004);
        }

    }

    private void startMainActivity() {
        Intent intent = new Intent(this, Main.class);
        // Reads IS_FROM_WONDERLAND again from this intent and puts it on Main's intent, so the
        // flag carries forward.
        App.get().isFromWonderland = getIntent().getBooleanExtra("IS_FROM_WONDERLAND", false);
        intent.putExtra("IS_FROM_WONDERLAND", App.get().isFromWonderland);
        UIUtil.startActivityForResult(intent);
        // The splash closes as soon as Main has been requested.
        finish();
    }

}
