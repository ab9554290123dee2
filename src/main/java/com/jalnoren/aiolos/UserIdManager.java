/*
 * Singleton that keeps the user id in two places, AiolosConfig.eudValue and the preferences. init
 * loads the saved id, or an empty string if none was saved, and applyId updates both.
 */
package com.jalnoren.aiolos;

import android.content.Context;

/**
 * Description : 用户 id（上报的 eud），本地保存
 */
class UserIdManager {

    private static final String USER_ID_KEY = "userid";

    private Context context;

    private static class SingletonHolder {
        private static final UserIdManager instance = new UserIdManager();
    }

    private UserIdManager() {
    }

    public static synchronized UserIdManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) {
        this.context = context;
        // Loaded at init so eudValue is ready before any upload reads it.
        AiolosConfig.eudValue = AiolosPrefs.getString(context, USER_ID_KEY, "");
    }

    public void applyId(String uid) {
        AiolosConfig.eudValue = uid;
        // Needs init first, because the save uses the context stored there.
        AiolosPrefs.saveString(context, USER_ID_KEY, uid);
    }
}
