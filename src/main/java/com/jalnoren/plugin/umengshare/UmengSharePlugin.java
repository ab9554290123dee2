/*
 * Connects the share board to the game. onCreate subscribes to two RxBus topics and forwards each
 * event to GameCallbackManager, onDestroy ends both subscriptions, and share() runs ShareManager
 * on the UI thread. onDestroy must come after onCreate, because subscriptions is only created
 * there.
 */
package com.jalnoren.plugin.umengshare;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.ShareActionBean;
import com.jalnoren.plugin.umengshare.share.ShareManager;
import com.jalnoren.utils.GameCallbackManager;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.UIUtil;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 分享插件：在主线程打开分享面板，把面板上的动作（RxBus SHARE_ACTION、CLOSE_SHARE_BOARD）转告游戏
 */
public class UmengSharePlugin extends BasePlugin {

    private CompositeSubscription subscriptions;

    @Override
    public void onCreate() {
        subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.get().toObservable("SHARE_ACTION").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Every event on SHARE_ACTION must be a ShareActionBean; any other payload fails
                // at this cast.
                ShareActionBean bean = (ShareActionBean) o;
                GameCallbackManager.gameCallback("SHARE_ACTION", bean.getPlatform(), bean.getAction());
            }
        }));
        subscriptions.add(RxBus.get().toObservable("CLOSE_SHARE_BOARD").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                GameCallbackManager.gameCallback("CLOSE_SHARE_BOARD");
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Ends both subscriptions at once through the composite.
        subscriptions.unsubscribe();
    }

    public void share(final String json) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().share(json);
            }
        });
    }
}
