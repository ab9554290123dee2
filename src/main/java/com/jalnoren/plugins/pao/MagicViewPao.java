package com.jalnoren.plugins.pao;

/**
 * 魔法小伙伴插件的入口
 */
public class MagicViewPao {

    /** 小伙伴动画（退屏关闭时） */
    public static void gotoLittleFriendsAnimation(int type, String tag) {
    }
}
