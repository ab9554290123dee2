/*
 * Mirrors the activity lifecycle into PluginManager, so plugins see start, resume, pause, stop,
 * destroy, finish, activity results and permission results. Resume and pause are sent from the
 * activity callbacks and again from the engine and surface callbacks, so plugins can receive them
 * more than once per cycle. App.curShowActNum is raised in onStart and lowered in onStop, which
 * keeps it balanced across each start and stop pair. Activity results also drive the uninstall
 * callback to the game and the install-cancel analytics.
 */
package com.ralbetec.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.managers.AppKeyManager;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.managers.TimerManager;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.GameCallbackManager;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.MediaPlayerUtil;
import com.jalnoren.utils.downloadutils.InstallUtil;
import com.jalnoren.utils.permissionsutils.RequestPermissionResultManager;

/**
 * 插件生命周期分发
 */
public class PluginActivity extends FrameworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginManager.get().onCreate();
        startUpManagers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.get().curShowActNum++;
        PluginManager.get().onStart();
    }

    @Override
    protected void onResume() {
        // These run before super.onResume(), so the key chain, plugins, timer and media player
        // resume before the framework hides system UI and adjusts the timeout.
        initKeyChain();
        resumePlugins();
        TimerManager.get().startTime();
        MediaPlayerUtil.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The timer and plugins pause before the superclass pause, the reverse of onResume.
        TimerManager.get().stopTime();
        pausePlugins();
        MediaPlayerUtil.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        App.get().curShowActNum--;
        stopPlugins();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Plugins and the media player are shut down before the superclass onDestroy releases the
        // download helpers.
        destroyPlugins();
        MediaPlayerUtil.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plugins receive every result before the superclass does.
        dispatchActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 8402 tells the game whether the package named in App.uninstallApk is still
            // installed: it sends 0 while the package is installed and 1 once it is gone. Nothing
            // is sent when no package name is stored.
            if (requestCode == 8402) {

                if (!TextUtils.isEmpty(App.get().uninstallApk)) {
                    if (ApkUtil.isInstalled(App.get().uninstallApk)) {
                        GameCallbackManager.gameCallback("UNINSTALL_CALLBACK",
                                "UNINSTALL_OK", "0");
                    } else {
                        GameCallbackManager.gameCallback("UNINSTALL_CALLBACK",
                                "UNINSTALL_OK", "1");
                    }
                }
            } else if (requestCode == InstallUtil.REQUEST_INSTALL) {
                // Any result for the install request is passed to analytics4InstallCancel,
                // whatever the result code.
                InstallUtil.get().analytics4InstallCancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        finishPlugins();
        super.finish();
    }

    @Override
    protected void onEnginePause() {
        pausePlugins();
        super.onEnginePause();
    }

    @Override
    protected void onEngineStart() {
        super.onEngineStart();
    }

    @Override
    protected void onEngineResume() {
        resumePlugins();
        super.onEngineResume();
    }

    @Override
    protected void onSurfaceResume() {
        resumePlugins();
        super.onSurfaceResume();
    }

    @Override
    protected void onSurfaceStart() {
        super.onSurfaceStart();
    }

    @Override
    protected void onSurfacePause() {
        pausePlugins();
        super.onSurfacePause();
    }

    //-----------------------------桥梁---------------------------
    private void startUpManagers() {
        AppKeyManager.get().startUp();
        DefaultSelfAdManager.get().startUp();
    }

    private void resumePlugins() {
        PluginManager.get().onResume();
        // Each event goes to PluginManager in two forms, once without and once with this activity
        // as argument.
        PluginManager.get().onResume(this);
    }

    private void pausePlugins() {
        PluginManager.get().onPause();
        PluginManager.get().onPause(this);
    }

    private void stopPlugins() {
        PluginManager.get().onStop();
    }

    private void destroyPlugins() {
        PluginManager.get().onDestroy();
    }

    /**
     * 用来分发onActivityResult事件
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        PluginManager.get().onActivityResult(requestCode, resultCode, data);
        PluginManager.get().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 分发权限请求结果
     */
    @Override
    @RequiresApi(api = 23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission manager gets only the permission names, while plugins also get the
        // request code and grant results.
        RequestPermissionResultManager.get().onRequestPermissionsResult(permissions);
        PluginManager.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void finishPlugins() {
        PluginManager.get().onFinish();
    }

    private void initKeyChain() {
        // Init errors are printed, so onResume continues.
        try {
            KeyChainUtil.get().init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
