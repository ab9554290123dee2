/*
 * Static bridge into the Cocos2d-x engine helper. It writes a string preference directly and
 * queues notifications to run on the GL thread.
 */
package com.jalnoren.bbmodule.system.jni;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 调用游戏引擎（native）
 */
public class CallNative {

    /** 写入游戏的 UserDefault */
    public static void setUserDefault(String key, String value) {
        Cocos2dxHelper.setStringForKey(key, value);
    }

    /** 在 GL 线程向游戏发送通知 */
    public static void postNotification(final String name) {
        // The name is captured by the Runnable and delivered later, so this method returns before
        // the game receives the notification.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.postNotification(name);
            }
        });
    }
}
