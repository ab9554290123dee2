/*
 * Base for module handlers. handleRequest stores the current request, and the protected parameter
 * getters and reply methods all read that stored request, so a subclass must call
 * super.handleRequest before using them. A later handleRequest replaces the stored request, so a
 * reply built afterwards carries the newer id and action. Replies are built on the calling thread
 * and handed to Lua on the GL thread.
 */
package com.jalnoren.bbmodule.system.route.handlers;

import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResultCode;
import com.jalnoren.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由处理器：读取当前请求的参数，在 GL 线程用 Lua 全局函数 route_callback 回复游戏
 * （{"id","module","action","code","msg"[,"value"]}）
 */
public abstract class BaseRouteHandler {

    protected final String module;
    /**
     * Null until the first handleRequest. Any getter or reply before that throws
     * NullPointerException.
     */
    private RouteRequest request;

    public BaseRouteHandler(String module) {
        this.module = module;
    }

    public void handleRequest(RouteRequest routeRequest) {
        request = routeRequest;
    }

    protected String getStringParam(String name) {
        // Returns null rather than an empty string when the key is absent.
        return request.params.optString(name, null);
    }

    protected int getIntParam(String name) {
        // Missing or non-numeric values give 0, and a numeric string such as "3.7" is truncated to
        // 3.
        return request.params.optInt(name);
    }

    protected boolean getBooleanParam(String name) {
        // Missing values give false. The strings "true" and "false" are accepted in any letter
        // case.
        return request.params.optBoolean(name);
    }

    protected void replyInt(int value) {
        reply(RouteResultCode.success(), value);
    }

    protected void replyBoolean(boolean value) {
        reply(RouteResultCode.success(), value);
    }

    protected void replyResult(RouteResultCode resultCode) {
        reply(resultCode, null);
    }

    private void reply(RouteResultCode resultCode, Object value) {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", request.id);
            json.put("module", module);
            json.put("action", request.action);
            json.put("code", resultCode.code);
            json.put("msg", resultCode.msg);
            // putOpt skips a null value, so replyResult sends no "value" key at all.
            json.putOpt("value", value);
        } catch (JSONException e) {
            // If a put throws, the object built so far is still sent below.
            LogUtil.e(e);
        }
        // json is captured by the Runnable, and toString runs later on the GL thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("route_callback", json.toString());
            }
        });
    }
}
