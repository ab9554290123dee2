/*
 * Immutable code/message pair. The private constructor means only the two factories create values,
 * and each call returns a new instance, so compare by code, not by reference.
 */
package com.jalnoren.bbmodule.system.route;

/**
 * 路由结果码：0 成功，1 失败
 */
public class RouteResultCode {
    public final int code;
    public final String msg;

    private RouteResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static RouteResultCode success() {
        return new RouteResultCode(0, "success");
    }

    public static RouteResultCode failure() {
        return new RouteResultCode(1, "failure");
    }
}
