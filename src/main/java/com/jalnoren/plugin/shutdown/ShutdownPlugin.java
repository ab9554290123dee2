/*
 * Shows the exit screen when the game asks for it: showExit looks up the registered plugin and
 * posts showExitDialog to the UI thread. The dialog appears only while ExitState allows exiting
 * and an activity is current. It then turns further exits off, records the load start time, and
 * shows the media ad for slot "2" if there is one, otherwise a local apk ad for slot "2",
 * otherwise the default exit dialog.
 */
package com.jalnoren.plugin.shutdown;

import android.app.Activity;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.shutdown.dialog.AppInstallDialog;
import com.jalnoren.plugin.shutdown.dialog.DefaultExitDialog;
import com.jalnoren.plugin.shutdown.dialog.MediaAdDialog;
import com.jalnoren.plugin.shutdown.state.ExitState;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;

/**
 * 退屏插件：返回键先交给游戏，游戏要退出时调用 showExit()；允许退出时弹出点位 2 的推广退屏，
 * 没有时弹出内推应用退屏，都没有时弹出默认退屏
 */
public class ShutdownPlugin extends BasePlugin {

    public static final String NAME = "shutdown";

    /** 游戏调用：弹出退屏 */
    public static void showExit() {
        // Does nothing when no plugin is registered under NAME.
        final ShutdownPlugin plugin = (ShutdownPlugin) PluginUtil.INSTANCE.getPlugin(NAME);
        if (plugin != null) {
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    plugin.showExitDialog();
                }
            });
        }
    }

    private void showExitDialog() {
        Activity activity = App.get().getCurAct();
        if (!ExitState.getInstance().isExitEnabled() || activity == null) {
            return;
        }
        // 关闭退屏前不再弹出
        ExitState.getInstance().setExitEnabled(false);
        // 退屏加载计时起点（BaseExitDialog.show 上报）
        SpUtil.putLong("SHUT_DOWN_LOAD", System.currentTimeMillis());
        ADMediaBean media = ADUtil.firstAd(BBAdSystemPao.getADData("2"));
        // The local apk list is asked for only when no media ad was found.
        ADMediaBean apk = media == null ? ADUtil.firstAd(BBAdSystemPao.getLocalApkData("2")) : null;
        if (media != null) {
            new MediaAdDialog.Builder(activity).build(media).show();
        } else if (apk != null) {
            new AppInstallDialog.Builder(activity).build(apk).show();
        } else {
            new DefaultExitDialog.Builder(activity).build().show();
        }
    }
}
