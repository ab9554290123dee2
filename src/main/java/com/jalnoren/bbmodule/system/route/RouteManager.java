/*
 * Dispatches game requests by module name. The JSON is parsed at once on the caller's thread, the
 * handler comes from a static map filled once at class load, and handleRequest runs in a task
 * posted through UIUtil.postTaskSafely.
 */
package com.jalnoren.bbmodule.system.route;

import com.jalnoren.bbmodule.system.route.handlers.BaseRouteHandler;
import com.jalnoren.bbmodule.system.route.handlers.SystemRouteHandler;
import com.jalnoren.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏（Lua）的路由入口：按 module 把请求交给处理器（主线程），处理器经引擎回复游戏
 */
public class RouteManager {

    /**
     * Only "system" is registered, and one handler instance serves every system request.
     */
    private static final Map<String, BaseRouteHandler> handlers = new HashMap<>();

    static {
        handlers.put("system", new SystemRouteHandler("system"));
    }

    /** Lua 调用，json 见 RouteRequest */
    public static void request(String json) {
        final RouteRequest request = new RouteRequest(json);
        final BaseRouteHandler handler = handlers.get(request.module);
        // A request whose module is not in the map, including unparseable JSON with an empty
        // module, is dropped with no reply.
        if (handler == null) {
            return;
        }
        // request and handler are final locals, so the posted task uses this call's values.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                handler.handleRequest(request);
            }
        });
    }
}
