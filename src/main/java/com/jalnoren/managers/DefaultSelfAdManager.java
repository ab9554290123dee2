/*
 * Loads the bundled recommendation list from assets in startUp(), tags every entry with ad type
 * "default" and exposes it as a shared public list. If the asset is missing or unreadable, the
 * error is logged and the previous list, initially empty, stays.
 */
package com.jalnoren.managers;

import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 默认自推广告（欢迎推荐）：随应用发布的 assets/res/img/xx/g/recommend/recommend.json，图片在同一目录
 */
public class DefaultSelfAdManager {

    private static final DefaultSelfAdManager INSTANCE = new DefaultSelfAdManager();
    private static final String RECOMMEND_JSON = "res/img/xx/g/recommend/recommend.json";

    public List<DefaultDataBean> mWelReList = new ArrayList<>();

    public static DefaultSelfAdManager get() {
        return INSTANCE;
    }

    public void startUp() {
        try (Reader reader = new InputStreamReader(App.get().getAssets().open(RECOMMEND_JSON), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic List type, so Gson builds
            // DefaultDataBean items rather than maps.
            List<DefaultDataBean> list = new Gson().fromJson(reader, new TypeToken<List<DefaultDataBean>>() {
            }.getType());
            // Gson returns null for an empty document; swapping in an empty list keeps this path
            // from storing null.
            mWelReList = list == null ? new ArrayList<DefaultDataBean>() : list;
            for (DefaultDataBean bean : mWelReList) {
                bean.setAdType("default");
            }
        } catch (IOException e) {
            // Only IOException is caught; a malformed JSON error from Gson is unchecked and
            // propagates out of startUp.
            LogUtil.e(e);
        }
    }

    public List<DefaultDataBean> getWeReList() {
        return mWelReList;
    }

    public boolean checkWelRe() {
        return mWelReList != null && !mWelReList.isEmpty();
    }
}
