/*
 * Common base for the exit dialogs. On show it reports how long the dialog took to appear since a
 * stored load timestamp, sorted into a time bucket and paired with the network type. Either
 * dismiss path triggers a companion animation, re-enables exiting in ExitState and releases sound
 * effects. exitGame stops the timer, notifies the cocos2d side when not running under u3d, records
 * parent-center events and exits the app.
 */
package com.jalnoren.plugin.shutdown.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.jalnoren.app.App;
import com.jalnoren.managers.TimerManager;
import com.jalnoren.plugin.shutdown.state.ExitState;
import com.jalnoren.plugins.pao.MagicViewPao;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.GameCallbackManager;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SoundUtil;
import com.jalnoren.utils.SpUtil;

/**
 * 描述：退屏基类
 */

abstract class BaseExitDialog extends Dialog {
    BaseExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        MagicViewPao.gotoLittleFriendsAnimation(1, "showTreasureBox");
        super.dismiss();
        // Re-enables exiting in the shared ExitState once the dialog has closed.
        ExitState.getInstance().setExitEnabled(true);
        SoundUtil.get().releaseEffect();
    }

    /**
     * Identical to dismiss except for the animation name passed to MagicViewPao.
     */
    public void dismissSilently() {
        MagicViewPao.gotoLittleFriendsAnimation(1, "clickMediaDismiss");
        super.dismiss();
        ExitState.getInstance().setExitEnabled(true);
        SoundUtil.get().releaseEffect();
    }

    @Override
    public void show() {
        super.show();
        // If nothing is stored this reads 0, so the elapsed time is huge and falls into the last
        // bucket.
        long shutDownLoad = SpUtil.getLong("SHUT_DOWN_LOAD", 0L);
        long now = System.currentTimeMillis();
        // A stored time equal to or later than now skips the report entirely.
        if (now > shutDownLoad) {
            long elapsed = now - shutDownLoad;
            String timeStr;
            // Example: 1500 ms fails the 500 and 1000 checks but passes the 2000 check, giving
            // "1-2s".
            if (elapsed <= 500) {
                timeStr = "0-0.5s";
            } else if (elapsed <= 1000) {
                timeStr = "0.6-1s";
            } else if (elapsed <= 2000) {
                timeStr = "1-2s";
            } else if (elapsed <= 3000) {
                timeStr = "2-3s";
            } else if (elapsed <= 4000) {
                timeStr = "3-4s";
            } else {
                timeStr = "4s以上";
            }
            String key = NetUtil.getNetString();
            UmengAnalytics.get().sendEventWithMap("B31831BAB1CD0EA81E12D71A12B7FC59", key, timeStr);
        }
    }

    static void exitGame() {
        // 停止计时
        TimerManager.get().stopTime();
        if (!App.get().u3d) {
            GameCallbackManager.cocos2dExitGame();
        }
        // 家长中心埋点
        ParentCenterPao.exitGameEvents();
        App.get().exit();
    }
}
