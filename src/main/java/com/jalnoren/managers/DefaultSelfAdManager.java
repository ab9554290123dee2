package com.jalnoren.managers;

import com.jalnoren.bean.DefaultDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认自推广告（欢迎推荐）
 */
public class DefaultSelfAdManager {

    private static final DefaultSelfAdManager INSTANCE = new DefaultSelfAdManager();

    public List<DefaultDataBean> mWelReList = new ArrayList<>();

    public static DefaultSelfAdManager get() {
        return INSTANCE;
    }

    public void startUp() {
    }

    public List<DefaultDataBean> getWeReList() {
        return mWelReList;
    }

    public boolean checkWelRe() {
        return mWelReList != null && !mWelReList.isEmpty();
    }
}
