/*
 * On create, adds the magic view overlay to the main activity. On resume and pause it shows or
 * hides the little-friends animation and the parent entry. A showing flag makes repeated resumes
 * or pauses do nothing, and the static isAtGame follows it for other code. A subscription on the
 * "MAGIC_VIEW" bus channel sends type 13 messages to the market link of the current recommended
 * app, and onDestroy ends it. playAnimationType may open the box before passing the call to the
 * animator.
 */
package com.jalnoren.plugin.magicview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.box.BoxPlugin;
import com.jalnoren.plugin.magicview.common.MagicViewMessageBean;
import com.jalnoren.plugin.magicview.littlefriends.LittleFriendsAnimator;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppConfig;
import com.jalnoren.plugin.magicview.littlefriends.recommendapp.RecommendAppManager;
import com.jalnoren.plugin.magicview.parent.ParentEntryView;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 魔法视图插件：在主界面上加小伙伴和家长中心入口，回到主界面时打招呼、显示入口，离开时隐藏；
 * 小伙伴送礼物时被点击（RxBus "MAGIC_VIEW" 消息 13）去应用市场推荐应用
 */
public class PluginMagicView extends BasePlugin {

    //魔法视图初始化的时间，0 为还没初始化
    public static long initMagicViewTime;
    //是否离开了主界面（在玩别的）
    public static boolean isAtGame;

    private LittleFriendsAnimator littleFriendsAnimator;
    private ParentEntryView parentEntryView;
    private boolean showing;
    private Subscription subscription;

    @Override
    public void onCreate() {
        // The main activity must exist when the plugin is created; the view is inflated without a
        // parent and added at full size.
        Activity main = App.get().mainActivity;
        View view = LayoutInflater.from(main).inflate(R.layout.plugin_magic_view, null);
        main.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        littleFriendsAnimator = new LittleFriendsAnimator(view.findViewById(R.id.little_friends_container));
        littleFriendsAnimator.loadSvga();
        parentEntryView = new ParentEntryView(view.findViewById(R.id.parent_entry));
        initMagicViewTime = System.currentTimeMillis();
        // Starts hidden, so the first onResume shows the views.
        showing = false;
        // 点击送礼物的小伙伴（消息 13）：与宝箱相同，去应用市场看推荐的应用；应用内没有推荐界面，RecommendAppConfig.isShowing 保持 false
        subscription = RxBus.get().toObservable("MAGIC_VIEW").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                RecommendAppConfig app = RecommendAppManager.get().getRecommendApp();
                // The cast expects each message on this channel to be a MagicViewMessageBean;
                // nothing happens when there is no recommended app.
                if (((MagicViewMessageBean) o).type == 13 && app != null) {
                    MarketUtil.updateLink(null, app.appKey, null, null, 1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The subscription is created in onCreate, so onCreate must run before this.
        subscription.unsubscribe();
    }

    //引擎和界面的恢复、暂停都会转到这里，只在状态改变时处理
    @Override
    public void onResume() {
        // The null check skips calls that come before onCreate; showing filters out repeated
        // resumes.
        if (littleFriendsAnimator == null || showing) {
            return;
        }
        showing = true;
        isAtGame = false;
        littleFriendsAnimator.showAnimation();
        parentEntryView.show();
    }

    @Override
    public void onPause() {
        if (littleFriendsAnimator == null || !showing) {
            return;
        }
        showing = false;
        isAtGame = true;
        littleFriendsAnimator.onHide();
        parentEntryView.hide();
    }

    /** 播放指定类型的动画 */
    public void playAnimationType(int type, String value) {
        // 退屏取消时的 "showTreasureBox"：宝箱有内容时打开宝箱
        BoxPlugin box = (BoxPlugin) PluginUtil.INSTANCE.getPlugin("box");
        // The box check runs before the animator and does not depend on it, so the box can open
        // even when the animator is null.
        if ("showTreasureBox".equals(value) && box != null) {
            box.showBox();
        }
        if (littleFriendsAnimator != null) {
            littleFriendsAnimator.playAnimationType(type, value);
        }
    }
}
