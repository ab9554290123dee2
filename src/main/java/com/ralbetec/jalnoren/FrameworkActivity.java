/*
 * Adds app-wide window setup on top of the engine activity. onCreate runs housekeeping, fixes
 * orientation and the volume stream, and keeps the screen on for non-international builds. It then
 * either runs a DRM check or shows the root view, and starts the download and install helpers,
 * which are released from both finish() and onDestroy(). System bars are hidden again on each
 * resume, after init() and whenever the window regains focus. International builds instead raise
 * the screen-off timeout on resume and write the saved value back on pause, in both cases only
 * while WRITE_SETTINGS is held.
 */
package com.ralbetec.jalnoren;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.HuaweiDrmPao;
import com.jalnoren.plugins.pao.NineLogoPao;
import com.jalnoren.plugins.pao.StartupViewPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.downloadutils.InstallUtil;
import com.jalnoren.utils.downloadutils.SystemDownloadUtil;
import com.jalnoren.utils.permissionsutils.PermissionUtil;

public class FrameworkActivity extends EngineActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get().dealInfo();
        // 多余文件清理
        App.get().removeRubbish();
        // 禁止横/竖屏切换
        lockLandscape();
        // 声音控制
        useMediaVolumeStream();
        // 保持常亮
        if (!ApkUtil.isInternationalApp()) {
            // Only non-international builds hold the screen on through this window flag;
            // international builds use the timeout swap in onResume and onPause instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 切换Layout
        if (App.get().METADATA.getBoolean("IS_HUAWEI_DRM", false)) {
            // When this metadata flag is true, setRootView() is not called here.
            HuaweiDrmPao.check();
        } else {
            setRootView();
        }
        // Paired with releaseDownloadUtils() in finish() and onDestroy().
        initDownloadUtils();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 隐藏虚拟按键
        hideSystemUi();
        //防止长久播放屏幕暗屏
        if (ApkUtil.isInternationalApp()) {
            extendScreenTimeout();
        }
    }

    @Override
    protected void onDestroy() {
        releaseDownloadUtils();
        super.onDestroy();
    }

    @Override
    public void finish() {
        releaseDownloadUtils();
        super.finish();
    }

    @Override
    public void init() {
        super.init();
        // 隐藏虚拟按键
        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // 隐藏虚拟按键
            hideSystemUi();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 延长一次屏幕休眠时间
     */
    private void extendScreenTimeout() {
        // Returns early without WRITE_SETTINGS, and on API 23 and up Settings.System.canWrite must
        // also be true. The user's current timeout is saved under USER_TIMEOUT and then replaced
        // with 300000 ms (five minutes), so restoreScreenTimeout() can put it back. If reading the
        // current value throws, the exception is printed and the timeout is not changed.
        if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_SETTINGS)) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {//有无修改系统权限
                    SpUtil.putInt("USER_TIMEOUT", Settings.System.getInt(this.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT));
                    Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
                }
            } else {
                SpUtil.putInt("USER_TIMEOUT", Settings.System.getInt(this.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT));
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        if (ApkUtil.isInternationalApp()) {
            restoreScreenTimeout();
        }
        super.onPause();
    }

    /**
     * 恢复屏幕休眠时间为用户默认设置
     */
    private void restoreScreenTimeout() {
        if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_SETTINGS)) return;

        // Falls back to 300000 ms when no value was saved under USER_TIMEOUT.
        int timeout = SpUtil.getInt("USER_TIMEOUT", 300000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {//有无修改系统权限
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            }
        } else {
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        }
    }

    /**
     * 禁止横/竖屏切换
     */
    private void lockLandscape() {
        // Only games that are not vertical are locked, and only when the game config asks to close
        // rotation; vertical games are left as they are.
        if (!App.get().isScreenVertical) {
            if (App.getGameConf().isCloseRotate()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * 禁止手机静音，仅可调节多媒体音量
     */
    private void useMediaVolumeStream() {
        // Hardware volume keys adjust STREAM_MUSIC while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 初始化数据
     */
    private void initDownloadUtils() {
        SystemDownloadUtil.get().init();
        InstallUtil.get().init();
    }

    /**
     * 释放数据
     */
    private void releaseDownloadUtils() {
        SystemDownloadUtil.get().destory();
        InstallUtil.get().destory();
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show them
            // briefly before they hide again, and the LAYOUT flags let content draw where the bars
            // would be. These flags need API 19, so older devices keep their bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key event is consumed, returning true before normal dispatch, when either the
        // startup view or the logo screen reports it; any other key goes through the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (StartupViewPao.INSTANCE.isLocalKeyEvent()) return true;
            if (NineLogoPao.isBackPressed()) return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
