/*
 * Picks the app to recommend: it walks the list from DefaultSelfAdManager.getWeReList in order and
 * returns the first entry whose key is non-empty, is not this app's own package and is not
 * installed. It returns null when the list is null or no entry qualifies.
 */
package com.jalnoren.plugin.magicview.littlefriends.recommendapp;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.utils.ApkUtil;

import java.util.List;

/**
 * 小伙伴推荐的应用：欢迎推荐中第一个还没安装的其他应用
 */
public class RecommendAppManager {

    private static final RecommendAppManager INSTANCE = new RecommendAppManager();

    public static RecommendAppManager get() {
        return INSTANCE;
    }

    public boolean hasRecommendApp() {
        // Runs the whole scan again on every call; nothing is cached between this method and
        // getRecommendApp.
        return getRecommendApp() != null;
    }

    /** 没有可推荐的应用时为 null */
    public RecommendAppConfig getRecommendApp() {
        List<DefaultDataBean> list = DefaultSelfAdManager.get().getWeReList();
        if (list == null) {
            return null;
        }
        for (DefaultDataBean bean : list) {
            String appKey = bean.getAppKey();
            if (!TextUtils.isEmpty(appKey) && !appKey.equals(App.get().packName) && !ApkUtil.isInstalled(appKey)) {
                return new RecommendAppConfig(appKey);
            }
        }
        return null;
    }
}
