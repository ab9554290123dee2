/*
 * Parses one request string into public fields and never throws. Missing keys become empty
 * strings, and params is always a JSONObject.
 */
package com.jalnoren.bbmodule.system.route;

import org.json.JSONObject;

/**
 * 游戏的一次路由请求：{"id","module","action","params":{...}}
 */
public class RouteRequest {
    public String id;
    public String module;
    public String action;
    public JSONObject params;

    public RouteRequest(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            // Malformed or null input falls back to an empty object, so id, module and action
            // become "" and the request later matches no handler.
            object = new JSONObject();
        }
        id = object.optString("id");
        module = object.optString("module");
        action = object.optString("action");
        params = object.optJSONObject("params");
        // Guaranteeing non-null params lets handlers call the opt methods without null checks.
        if (params == null) {
            params = new JSONObject();
        }
    }
}
