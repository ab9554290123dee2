package com.jalnoren.plugin.magicview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.magicview.littlefriends.LittleFriendsAnimator;

/**
 * 魔法视图插件：在主界面上加小伙伴，回到主界面时打招呼，离开时隐藏
 */
public class PluginMagicView extends BasePlugin {

    //魔法视图初始化的时间，0 为还没初始化
    public static long initMagicViewTime;
    //是否离开了主界面（在玩别的）
    public static boolean isAtGame;

    private LittleFriendsAnimator littleFriendsAnimator;
    private boolean showing;

    @Override
    public void onCreate() {
        Activity main = App.get().mainActivity;
        View view = LayoutInflater.from(main).inflate(R.layout.plugin_magic_view, null);
        main.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        littleFriendsAnimator = new LittleFriendsAnimator((LinearLayout) view.findViewById(R.id.little_friends_container));
        littleFriendsAnimator.loadSvga();
        initMagicViewTime = System.currentTimeMillis();
        showing = false;
    }

    //引擎和界面的恢复、暂停都会转到这里，只在状态改变时处理
    @Override
    public void onResume() {
        if (littleFriendsAnimator == null || showing) {
            return;
        }
        showing = true;
        isAtGame = false;
        littleFriendsAnimator.showAnimation();
    }

    @Override
    public void onPause() {
        if (littleFriendsAnimator == null || !showing) {
            return;
        }
        showing = false;
        isAtGame = true;
        littleFriendsAnimator.onHide();
    }

    /** 播放指定类型的动画 */
    public void playAnimationType(int type, String value) {
        if (littleFriendsAnimator != null) {
            littleFriendsAnimator.playAnimationType(type, value);
        }
    }
}
