/*
 * Sends events into the Lua side. It builds a three-key JSON object on the caller's thread, then
 * posts the string call to the GL thread. cocos2dExitGame posts the engine shutdown the same way.
 */
package com.jalnoren.utils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调游戏（Lua 全局函数 game_callback，参数为 {"type","key","value"} 的 JSON），在 GL 线程执行
 */
public class GameCallbackManager {

    public static void gameCallback(String type) {
        // For example, gameCallback("login") sends {"type":"login","key":"","value":""}.
        gameCallback(type, "", "");
    }

    public static void gameCallback(String type, String key, String value) {
        final JSONObject json = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null type, key or value leaves that
            // field out of the JSON.
            json.put("type", type);
            json.put("key", key);
            json.put("value", value);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        // The Lua call is posted to the GL thread, where Cocos2d-x runs its engine and script
        // calls, instead of being made on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_callback", json.toString());
            }
        });
    }

    /** 结束游戏引擎 */
    public static void cocos2dExitGame() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.end();
            }
        });
    }
}
