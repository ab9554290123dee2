/*
 * Static bridge that forwards an animation request to the magic-view plugin when it is loaded.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.utils.PluginUtil;

/**
 * 魔法视图插件的入口
 */
public class MagicViewPao {

    /** 小伙伴播放指定类型的动画 */
    public static void gotoLittleFriendsAnimation(int type, String value) {
        // Looked up by the literal "MagicView"; a missing plugin drops the request silently.
        PluginMagicView plugin = (PluginMagicView) PluginUtil.INSTANCE.getPlugin("MagicView");
        if (plugin != null) {
            plugin.playAnimationType(type, value);
        }
    }
}
