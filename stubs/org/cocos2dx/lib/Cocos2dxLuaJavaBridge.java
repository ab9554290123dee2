package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Cocos2d-x's Lua bridge: there is no Lua game here, so each call the app makes to a
 * Lua global function is kept as "function(argument)" for a run to show.
 */
public class Cocos2dxLuaJavaBridge {

    public static final List<String> calls = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(luaFunctionName + "(" + value + ")");
        // Always 0 here; Cocos2d-x returns the Lua function's result.
        return 0;
    }
}
