/*
 * Reads two magic-view switches from the app's manifest metadata on every call; each one counts as
 * on when its key is missing.
 */
package com.jalnoren.plugin.magicview.common;

import com.jalnoren.app.App;

/**
 * 魔法视图的开关（manifest 的 meta-data，缺省为打开）
 */
public class MagicViewConfig {

    /** 是否显示家长中心入口 */
    public static boolean shouldShowParentEntry() {
        return App.get().METADATA.getBoolean("MAGIC_VIEW_PARENT_ENTRY", true);
    }

    /** 是否显示小伙伴 */
    public static boolean isLittleFriendsOpen() {
        return App.get().METADATA.getBoolean("MAGIC_VIEW_LITTLE_FRIENDS", true);
    }
}
